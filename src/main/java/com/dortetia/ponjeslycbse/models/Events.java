/*
 * Holds one event as plain fields set one by one; no value is checked or derived.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One school event with its start and end time as the server sends them.
 */
public class Events {

    private int event_id;
    private String title;
    private String description;
    /**
     * Both times stay strings as received; nothing here parses them or checks that the end follows
     * the start.
     */
    private String start_timestamp;
    private String end_timestamp;
    /**
     * for_user is an int code and stays 0 until set.
     */
    private int for_user;

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(String start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public String getEnd_timestamp() {
        return end_timestamp;
    }

    public void setEnd_timestamp(String end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public void setFor_user(int for_user) {
        this.for_user = for_user;
    }
}
