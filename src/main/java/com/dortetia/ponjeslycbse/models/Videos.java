/*
 * Holds one video's fields with getters and setters and no logic; every value is whatever was last
 * set.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One class video (a YouTube link) with its subject and comment count.
 */
public class Videos {

    private int video_id;
    private String title;
    private String description;
    /**
     * The link is kept as text as received; nothing here checks or parses it.
     */
    private String youtube_link;
    /**
     * img_url is a separate text field, not derived from the link here.
     */
    private String img_url;
    private String timestamp;
    /**
     * videotime is text, so its format is whatever the sender used.
     */
    private String videotime;
    /**
     * subject is the subject's name as text; Videos keeps no subject id.
     */
    private String subject;
    /**
     * The comment count is text, so arithmetic on it needs parsing first.
     */
    private String comments;
    private int class_id;

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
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

    public String getYoutube_link() {
        return youtube_link;
    }

    public void setYoutube_link(String youtube_link) {
        this.youtube_link = youtube_link;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVideotime() {
        return videotime;
    }

    public void setVideotime(String videotime) {
        this.videotime = videotime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }
}
