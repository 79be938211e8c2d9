package com.gallerel.lyricalvideomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.List;

import retrofit2.Response;

public class AppUtils {

    /** The app's settings, shared with AdHelper. */
    static SharedPreferences prefs(Context context) {
        // The file is named after the package and is private to the app. AdHelper reads the same
        // file, so all keys share one namespace.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The filter sent with every status request; empty asks for all videos. */
    public static String getVideoFilter(Context context) {
        // When nothing is stored, the empty default is sent.
        return prefs(context).getString("video_filter", "");
    }

    /** Appends a successful reply's videos to the list. */
    public static void addVideosFromResponse(Context context, Response<? extends List<VideoStatus>> response, List list) {
        // A failed reply or a missing body leaves the list as it was.
        if (response.isSuccessful() && response.body() != null) {
            list.addAll(response.body());
        }
    }
}
