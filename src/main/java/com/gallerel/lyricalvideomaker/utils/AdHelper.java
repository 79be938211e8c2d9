package com.gallerel.lyricalvideomaker.utils;

import android.content.Context;

/**
 * Ad settings read by key from the app's settings.
 */
public class AdHelper {
    /** The native-ad interval used until a setting is stored. */
    private static final int DEFAULT_VALUE = 4;

    private final Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    public int getInt(String key) {
        // Every key that has not been stored returns 4, not only the native-ad interval.
        return AppUtils.prefs(context).getInt(key, DEFAULT_VALUE);
    }
}
