package com.gallerel.lyricalvideomaker.model;

import java.util.List;

/**
 * The maker API's category reply: {"msg": [categories]}.
 */
public class CategoryResponse {
    /**
     * Gson fills this from "msg". It is null when the reply has no such key.
     */
    private List<CategoryImg> msg;

    public List<CategoryImg> getMsg() {
        return msg;
    }
}
