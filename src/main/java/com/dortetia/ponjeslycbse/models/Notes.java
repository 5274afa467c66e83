/*
 * Holds one note and its attachment as plain fields with getters and setters; every field is an
 * int or a String, so default Java serialization covers the whole object.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

/**
 * One class note with its subject and its attached file. Serializable so it can travel in an
 * Intent.
 */
public class Notes implements Serializable {

    private int note_id;
    private String title;
    private String description;
    /**
     * timestamp stays text as received.
     */
    private String timestamp;
    private int class_id;
    private int subject_id;
    /**
     * The subject's name is kept as text beside subject_id, each set separately.
     */
    private String subject;
    /**
     * The attachment is described by three text fields, link, size and name, none of them checked
     * here.
     */
    private String file_link;
    /**
     * file_size is text, so any size comparison needs parsing first.
     */
    private String file_size;
    private String file_name;
    /**
     * comments is a single String, not a list of Comments objects.
     */
    private String comments;

    public int getNote_id() {
        return note_id;
    }

    public void setNote_id(int note_id) {
        this.note_id = note_id;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFile_link() {
        return file_link;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
