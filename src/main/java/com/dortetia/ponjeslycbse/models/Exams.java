/*
 * Holds one exam's fields with getters and setters; every field is an int or a String, so default
 * Java serialization covers the whole object.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

/**
 * One exam with its term and dates. Serializable: it travels as the "EXAM" extra.
 */
public class Exams implements Serializable {

    private int exam_id;
    private String name;
    /**
     * Start and end dates are text as received, with no parsing or order check here.
     */
    private String start_date;
    private String end_date;
    private String comment;
    /**
     * term_id is a String while exam_id is an int.
     */
    private String term_id;

    public int getExam_id() {
        return exam_id;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTerm_id() {
        return term_id;
    }

    public void setTerm_id(String term_id) {
        this.term_id = term_id;
    }
}
