/*
 * Holds one album photo as plain fields with getters and setters.
 */
package com.dortetia.ponjeslycbse.models;

/**
 * One photo of an album.
 */
public class GalleryImages {

    private int images_id;
    /**
     * gallery_id holds the id of the album the photo belongs to, matching Gallery's gallery_id.
     */
    private int gallery_id;
    private String title;
    /**
     * image is kept as text as received.
     */
    private String image;

    public int getImages_id() {
        return images_id;
    }

    public void setImages_id(int images_id) {
        this.images_id = images_id;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
