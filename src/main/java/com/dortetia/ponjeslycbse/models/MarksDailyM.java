/*
 * Serializable entry for one subject within a MarksDaily list. It holds a subject, a portion and a
 * mark kept both as text and as a double, with plain accessors and no checks.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

public class MarksDailyM implements Serializable {

    /**
     * Defaults to 0.0 when never set, while the three string fields default to null.
     */
    private double marks_f;
    private String subject;
    private String portion;
    private String mark;

    public double getMarks_f() {
        return marks_f;
    }

    public void setMarks_f(double marks_f) {
        this.marks_f = marks_f;
    }


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getPortion() {
        return portion;
    }

    public void setPortion(String portion) {
        this.portion = portion;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
