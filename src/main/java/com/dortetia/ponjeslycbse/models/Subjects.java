/*
 * Holds a subject's id and name as plain fields with getters and setters; an unset id reads 0 and
 * an unset name null.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One subject of a class.
 */
public class Subjects {

    private int subject_id;
    private String name;

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
