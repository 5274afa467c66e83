/*
 * Holds one notice as plain fields with getters and setters and no logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One notice, from the noticeboard or from the local inbox. notice_id 0 marks an unread inbox
 * entry.
 */
public class Notifications {

    /**
     * id and notice_id are separate ints; the unread mark described above rests on notice_id.
     */
    private int id;
    /**
     * An int field starts at 0, so a new object whose notice_id is never set reads as an unread
     * inbox entry.
     */
    private int notice_id;
    private String notice_title;
    private String notice;
    private String timestamp;
    /**
     * image is text as received.
     */
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(int notice_id) {
        this.notice_id = notice_id;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
