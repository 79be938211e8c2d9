package com.gallerel.lyricalvideomaker.model;

import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.List;

/**
 * The maker API's video reply: {"msg": [videos]}.
 */
public class VideoResponce {
    /**
     * Gson fills this from "msg". It is null when absent, which SearchActivity checks for.
     */
    private List<VideoStatus> msg;

    public List<VideoStatus> getMsg() {
        return msg;
    }
}
