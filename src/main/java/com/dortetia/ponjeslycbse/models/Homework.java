/*
 * Holds one homework entry as plain fields with getters and setters and no logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One homework entry. sub_id is the subject (or class) it belongs to.
 */
public class Homework {

    private int homework_id;
    private String message;
    /**
     * timestamp stays text as received; nothing here parses it.
     */
    private String timestamp;
    /**
     * sub_id is an int id and reads 0 until set.
     */
    private int sub_id;

    public int getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(int homework_id) {
        this.homework_id = homework_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }
}
