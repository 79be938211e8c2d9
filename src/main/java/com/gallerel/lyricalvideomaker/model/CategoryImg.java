package com.gallerel.lyricalvideomaker.model;

/**
 * A category with the name of its image; the screens turn the name into a full URL where needed.
 */
public class CategoryImg {
    private String category;
    /**
     * Gson maps this field by its name to the JSON key, so renaming it stops the image from being
     * parsed.
     */
    private String image_url;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
