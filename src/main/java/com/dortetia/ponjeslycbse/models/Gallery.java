/*
 * Holds one album's fields with getters and setters; every field is an int or a String, so default
 * Java serialization covers the whole object.
 */
package com.dortetia.ponjeslycbse.models;

import java.io.Serializable;

/**
 * One photo album. Serializable: it travels as the "GALLERY" extra.
 */
public class Gallery implements Serializable {

    private int gallery_id;
    private String title;
    private String description;
    /**
     * timestamp is kept as received text.
     */
    private String timestamp;
    /**
     * image holds one text value for the album as a whole.
     */
    private String image;
    /**
     * The image count is text, not an int, so arithmetic on it needs parsing first.
     */
    private String imgcount;

    public int getGallery_id() {
        return gallery_id;
    }

    public void setGallery_id(int gallery_id) {
        this.gallery_id = gallery_id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImgcount() {
        return imgcount;
    }

    public void setImgcount(String imgcount) {
        this.imgcount = imgcount;
    }
}
