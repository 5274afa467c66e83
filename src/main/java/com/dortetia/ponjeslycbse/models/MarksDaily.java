/*
 * Serializable record of one exam: its id, a timestamp kept as a string, and the list of
 * per-subject MarksDailyM entries, all with plain getters and setters.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;
import java.util.List;

public class MarksDaily implements Serializable {

    private int exam_id;

    private String timestamp;

    /**
     * Null until setMarks is called; the getter returns the stored list itself.
     */
    private List<MarksDailyM> marks;

    public int getExam_id() {
        return exam_id;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public List<MarksDailyM> getMarks() {
        return marks;
    }

    public void setMarks(List<MarksDailyM> marks) {
        this.marks = marks;
    }


}
