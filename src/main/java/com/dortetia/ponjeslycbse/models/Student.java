/*
 * Holds one student as plain fields with getters and setters; every field is an int or a String,
 * so default Java serialization covers the whole object.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

/**
 * One student (a parent's child, or a row of a class list). Serializable: it travels as the
 * "STUDENT" extra.
 */
public class Student implements Serializable {

    private int student_id;
    private String name;
    private int class_id;
    /**
     * class_name is stored beside class_id and set separately, so nothing here keeps them in step.
     */
    private String class_name;
    /**
     * roll is text, so roll numbers sort as strings ("10" before "2") if compared directly.
     */
    private String roll;
    private String sex;
    /**
     * have_image is an int flag, 0 until set.
     */
    private int have_image;
    /**
     * bus_id is an int id, 0 when never set.
     */
    private int bus_id;
    /**
     * birthday is text as received; nothing here parses it.
     */
    private String birthday;
    private String parent_name;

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

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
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

    public int getBus_id() {
        return bus_id;
    }

    public void setBus_id(int bus_id) {
        this.bus_id = bus_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }
}
