/*
 * Carries one comment's fields as set by the caller; the class holds data only, with no checks or
 * logic.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One comment on a note or a video. user_type 1 is a student, 2 a staff member.
 */
public class Comments {

    private int comment_id;
    private int post_id;
    private int user_id;
    /**
     * Kept as an int code, unlike the text user_type of Attendance; an unset value is 0, which is
     * neither code above.
     */
    private int user_type;
    private int post_type;
    /**
     * have_image is an int flag, 0 until set.
     */
    private int have_image;
    private int status;
    /**
     * username is carried as text beside user_id, so the name travels with the comment itself.
     */
    private String username;
    private String message;
    /**
     * timestamp is kept as received text, not parsed.
     */
    private String timestamp;

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public int getHave_image() {
        return have_image;
    }

    public void setHave_image(int have_image) {
        this.have_image = have_image;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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
}
