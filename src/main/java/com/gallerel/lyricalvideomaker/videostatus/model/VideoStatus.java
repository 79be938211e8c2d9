package com.gallerel.lyricalvideomaker.videostatus.model;

import java.io.Serializable;

/**
 * One video of either API. Serializable, since a whole list travels in an Intent extra.
 */
public class VideoStatus implements Serializable {
    /**
     * Gson fills these by field name. They travel inside the serialized list extra as well.
     */
    private String thumbImage;
    private String videoUrl;

    public String getThumbImage() {
        return thumbImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
