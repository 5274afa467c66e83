/*
 * Carries one attendance record as plain fields with getters and setters, doing no checking or
 * conversion, so each value is whatever was last set, or 0 and null when never set.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One attendance record: a student's or a staff member's status for a day. morning and evening
 * hold the session codes (1 present, 2 absent, 3 late, and so on as each screen reads them).
 */
public class Attendance {

    private int attendance_id;
    private int student_id;
    private String name;
    private String sex;
    /**
     * have_image is an int flag rather than a boolean.
     */
    private int have_image;
    /**
     * An unset session stays 0, which is none of the codes listed above.
     */
    private int morning;
    private int evening;
    /**
     * The day is split into three ints (date, month, year) rather than one date value, so each
     * part is set separately.
     */
    private int date;
    private int month;
    private int year;
    /**
     * Both check times are kept as text exactly as received; nothing here parses or orders them.
     */
    private String timestamp;
    private String timestamp_out;
    /**
     * user_type is text here, while Comments keeps its user_type as an int.
     */
    private String user_type;

    public int getAttendance_id() {
        return attendance_id;
    }

    public void setAttendance_id(int attendance_id) {
        this.attendance_id = attendance_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getHave_image() {
        return have_image;
    }

    public void setHave_image(int have_image) {
        this.have_image = have_image;
    }

    public int getMorning() {
        return morning;
    }

    public void setMorning(int morning) {
        this.morning = morning;
    }

    public int getEvening() {
        return evening;
    }

    public void setEvening(int evening) {
        this.evening = evening;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp_out() {
        return timestamp_out;
    }

    public void setTimestamp_out(String timestamp_out) {
        this.timestamp_out = timestamp_out;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
