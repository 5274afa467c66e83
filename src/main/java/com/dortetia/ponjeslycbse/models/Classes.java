/*
 * Holds one class as plain fields with getters and setters; nothing here validates or derives any
 * value.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One class with its section, its class teacher and its number of students.
 */
public class Classes {

    private int class_id;
    private int teacher_id;
    private String name;
    private String section;
    /**
     * teacher_name is stored beside teacher_id and set separately, so nothing here keeps the two
     * in step.
     */
    private String teacher_name;
    /**
     * stud_count is a stored number, not counted from any list, and stays 0 until set.
     */
    private int stud_count;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public int getStud_count() {
        return stud_count;
    }

    public void setStud_count(int stud_count) {
        this.stud_count = stud_count;
    }
}
