/*
 * Holds one weekly timetable entry identified by class_routine_id, with the same five fields
 * repeated for each day from Sunday to Saturday. Those fields are an int day value, start and end
 * times as strings, an int period and a subject. Every field has a plain getter and setter that
 * returns or stores the value as given. There is no parsing, no range check and no link between
 * days, so any consistency between times must come from whoever fills the object.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

/**
 * Default Java serialization writes these fields by name and type, and no serialVersionUID is
 * declared here. Adding, removing or retyping a field therefore changes the computed class id, and
 * objects serialized before the change can no longer be read back.
 */
public class Timetable implements Serializable {

    /**
     * Stays 0 until setClass_routine_id is called.
     */
    private int class_routine_id;


    /**
     * Sunday group; every day below repeats this naming pattern. A field added for one day needs
     * its counterpart, getter and setter on all seven days to keep the shape uniform. Unset ints
     * read 0 and unset strings read null, so a day with no data shows zeros with null times and
     * subject.
     */
    private int day_sun;
    /**
     * Times are plain strings with no enforced format, so comparing or sorting them needs parsing
     * by the caller.
     */
    private String sun_time_start;
    private String sun_time_end;
    private int period_sun;
    private String sun_subject;

    /**
     * Monday group, with the same five fields and defaults as Sunday.
     */
    private int day_mon;
    private String mon_time_start;
    private String mon_time_end;
    private int period_mon;
    private String mon_subject;

    /**
     * Tuesday group, same layout.
     */
    private int day_tue;
    private String tue_time_start;
    private String tue_time_end;
    private int period_tue;
    private String tue_subject;

    /**
     * Wednesday group, same layout.
     */
    private int day_wed;
    private String wed_time_start;
    private String wed_time_end;
    private int period_wed;
    private String wed_subject;

    /**
     * Thursday group, same layout.
     */
    private int day_thu;
    private String thu_time_start;
    private String thu_time_end;
    private int period_thu;
    private String thu_subject;

    /**
     * Friday group, same layout.
     */
    private int day_fri;
    private String fri_time_start;
    private String fri_time_end;
    private int period_fri;
    private String fri_subject;

    /**
     * Saturday group, the last of the seven. Day order exists only in the field names; nothing in
     * the class iterates over the days.
     */
    private int day_sat;
    private String sat_time_start;
    private String sat_time_end;
    private int period_sat;
    private String sat_subject;

    /**
     * Getters return fields exactly as stored, with no defaults beyond Java's zero and null.
     */
    public int getClass_routine_id() {
        return class_routine_id;
    }

    public void setClass_routine_id(int class_routine_id) {
        this.class_routine_id = class_routine_id;
    }

    /**
     * Returned as a raw int; this class gives the value no meaning of its own.
     */
    public int getDay_sun() {
        return day_sun;
    }

    public void setDay_sun(int day_sun) {
        this.day_sun = day_sun;
    }

    public String getSun_time_start() {
        return sun_time_start;
    }

    /**
     * Time setters accept any string, including null or text that is not a time, and keep it
     * unchanged.
     */
    public void setSun_time_start(String sun_time_start) {
        this.sun_time_start = sun_time_start;
    }

    public String getSun_time_end() {
        return sun_time_end;
    }

    public void setSun_time_end(String sun_time_end) {
        this.sun_time_end = sun_time_end;
    }

    public int getPeriod_sun() {
        return period_sun;
    }

    /**
     * Period setters accept any int, including zero or negative values, without a range check.
     */
    public void setPeriod_sun(int period_sun) {
        this.period_sun = period_sun;
    }

    public String getSun_subject() {
        return sun_subject;
    }

    public void setSun_subject(String sun_subject) {
        this.sun_subject = sun_subject;
    }

    /**
     * Monday accessors mirror Sunday's exactly, and the same holds for each later day.
     */
    public int getDay_mon() {
        return day_mon;
    }

    public void setDay_mon(int day_mon) {
        this.day_mon = day_mon;
    }

    public String getMon_time_start() {
        return mon_time_start;
    }

    public void setMon_time_start(String mon_time_start) {
        this.mon_time_start = mon_time_start;
    }

    public String getMon_time_end() {
        return mon_time_end;
    }

    public void setMon_time_end(String mon_time_end) {
        this.mon_time_end = mon_time_end;
    }

    public int getPeriod_mon() {
        return period_mon;
    }

    public void setPeriod_mon(int period_mon) {
        this.period_mon = period_mon;
    }

    public String getMon_subject() {
        return mon_subject;
    }

    public void setMon_subject(String mon_subject) {
        this.mon_subject = mon_subject;
    }

    public int getDay_tue() {
        return day_tue;
    }

    public void setDay_tue(int day_tue) {
        this.day_tue = day_tue;
    }

    public String getTue_time_start() {
        return tue_time_start;
    }

    public void setTue_time_start(String tue_time_start) {
        this.tue_time_start = tue_time_start;
    }

    public String getTue_time_end() {
        return tue_time_end;
    }

    public void setTue_time_end(String tue_time_end) {
        this.tue_time_end = tue_time_end;
    }

    public int getPeriod_tue() {
        return period_tue;
    }

    public void setPeriod_tue(int period_tue) {
        this.period_tue = period_tue;
    }

    public String getTue_subject() {
        return tue_subject;
    }

    public void setTue_subject(String tue_subject) {
        this.tue_subject = tue_subject;
    }

    /**
     * Wednesday accessors follow the same store-and-return pattern.
     */
    public int getDay_wed() {
        return day_wed;
    }

    public void setDay_wed(int day_wed) {
        this.day_wed = day_wed;
    }

    public String getWed_time_start() {
        return wed_time_start;
    }

    public void setWed_time_start(String wed_time_start) {
        this.wed_time_start = wed_time_start;
    }

    public String getWed_time_end() {
        return wed_time_end;
    }

    public void setWed_time_end(String wed_time_end) {
        this.wed_time_end = wed_time_end;
    }

    public int getPeriod_wed() {
        return period_wed;
    }

    public void setPeriod_wed(int period_wed) {
        this.period_wed = period_wed;
    }

    public String getWed_subject() {
        return wed_subject;
    }

    public void setWed_subject(String wed_subject) {
        this.wed_subject = wed_subject;
    }

    public int getDay_thu() {
        return day_thu;
    }

    public void setDay_thu(int day_thu) {
        this.day_thu = day_thu;
    }

    public String getThu_time_start() {
        return thu_time_start;
    }

    public void setThu_time_start(String thu_time_start) {
        this.thu_time_start = thu_time_start;
    }

    public String getThu_time_end() {
        return thu_time_end;
    }

    public void setThu_time_end(String thu_time_end) {
        this.thu_time_end = thu_time_end;
    }

    public int getPeriod_thu() {
        return period_thu;
    }

    public void setPeriod_thu(int period_thu) {
        this.period_thu = period_thu;
    }

    public String getThu_subject() {
        return thu_subject;
    }

    public void setThu_subject(String thu_subject) {
        this.thu_subject = thu_subject;
    }

    /**
     * Friday accessors follow the same pattern, with no check against Thursday's values.
     */
    public int getDay_fri() {
        return day_fri;
    }

    public void setDay_fri(int day_fri) {
        this.day_fri = day_fri;
    }

    public String getFri_time_start() {
        return fri_time_start;
    }

    public void setFri_time_start(String fri_time_start) {
        this.fri_time_start = fri_time_start;
    }

    public String getFri_time_end() {
        return fri_time_end;
    }

    public void setFri_time_end(String fri_time_end) {
        this.fri_time_end = fri_time_end;
    }

    public int getPeriod_fri() {
        return period_fri;
    }

    public void setPeriod_fri(int period_fri) {
        this.period_fri = period_fri;
    }

    public String getFri_subject() {
        return fri_subject;
    }

    public void setFri_subject(String fri_subject) {
        this.fri_subject = fri_subject;
    }

    /**
     * Saturday accessors close the set; each setter simply overwrites its single field.
     */
    public int getDay_sat() {
        return day_sat;
    }

    public void setDay_sat(int day_sat) {
        this.day_sat = day_sat;
    }

    public String getSat_time_start() {
        return sat_time_start;
    }

    public void setSat_time_start(String sat_time_start) {
        this.sat_time_start = sat_time_start;
    }

    public String getSat_time_end() {
        return sat_time_end;
    }

    public void setSat_time_end(String sat_time_end) {
        this.sat_time_end = sat_time_end;
    }

    public int getPeriod_sat() {
        return period_sat;
    }

    public void setPeriod_sat(int period_sat) {
        this.period_sat = period_sat;
    }

    public String getSat_subject() {
        return sat_subject;
    }

    public void setSat_subject(String sat_subject) {
        this.sat_subject = sat_subject;
    }


}
