/*
 * Shows the tag from the extra tag_search and asks the maker API for the first page of that tag's
 * videos. They appear in a two-column staggered grid backed by VideoAdapter.
 */
package com.gallerel.lyricalvideomaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.model.VideoResponce;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import adapter.VideoAdapter;
import api.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The videos of the tag given in the extra "tag_search", from the maker API.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra gives null. TextView then shows empty text, and the JSON below carries
        // cat as null.
        String tag = getIntent().getStringExtra("tag_search");
        ((TextView) findViewById(R.id.tag)).setText(tag);
        RecyclerView videos = findViewById(R.id.videos);
        videos.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The request body holds app, cat set to the tag, and page 1. Only this first page is ever
        // requested.
        JsonObject params = new JsonObject();
        params.addProperty("app", "YOUR_APP_ID");
        params.addProperty("cat", tag);
        params.addProperty("page", 1);
        ApiClient.getMakerService().getCatVideo(params).enqueue(new Callback<VideoResponce>() {
            @Override
            public void onResponse(Call<VideoResponce> call, Response<VideoResponce> response) {
                // A reply that is not 2xx, has no body, or has no msg leaves the grid without an
                // adapter, so nothing is listed.
                if (response.isSuccessful() && response.body() != null && response.body().getMsg() != null) {
                    // Copies msg into an ArrayList for the adapter. This runs on the main thread
                    // because ApiClient posts replies there.
                    videos.setAdapter(new VideoAdapter(SearchActivity.this, new ArrayList<>(response.body().getMsg())));
                }
            }

            // A failed request changes nothing on screen.
            @Override
            public void onFailure(Call<VideoResponce> call, Throwable t) {
            }
        });
    }
}
