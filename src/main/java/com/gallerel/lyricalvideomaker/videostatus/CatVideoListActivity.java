/*
 * Shows a two-column staggered grid of video statuses for one category, whose name comes from the
 * "catName" extra and is also shown as the heading. The first page is requested at creation
 * through the status service with the type "search". Scrolling to the end raises the shared page
 * counter and asks for the next page. Pull-to-refresh empties the list, resets the counter and
 * asks for page 1 again. Both kinds of request append into the one videos list, and isLoading
 * keeps paging requests from overlapping. Tapping an item opens the status list screen with the
 * tapped position and the whole list.
 */
package com.gallerel.lyricalvideomaker.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.utils.AppUtils;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import adapters.StatusAdapter;

public class CatVideoListActivity extends AppCompatActivity {

    /**
     * Raw list shared by the adapter, both request callbacks and the click handler; each page is
     * appended here, and only refresh empties it.
     */
    ArrayList videos = new ArrayList();
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    StatusAdapter adapter;
    StaggeredGridLayoutManager layoutManager;
    private TextView searchedTerm;
    private Activity activity;
    private RelativeLayout progressLayout;
    private ImageView backButton;
    /**
     * Page sent with each request; it starts at 1, goes up by one before each load-more and back
     * down when that load fails.
     */
    int page = 1;
    int selectedPosition = -1;
    /**
     * True while a next-page request is pending, so further scroll events do not start another.
     */
    private boolean isLoading = false;
    private int firstVisibleItem;
    private int totalItemCount;
    private int visibleItemCount;
    String categoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_video_list);

        initViews();
        activity = this;

        Intent extraIntent = getIntent();
        // Without extras the heading keeps its layout text and categoryName keeps its initial
        // value, which the fetch below still sends.
        if (extraIntent.getExtras() != null) {
            categoryName = extraIntent.getStringExtra("catName");
            // Concatenating with "" turns a null extra into the text "null" instead of passing
            // null to setText.
            searchedTerm.setText("" + categoryName);
        }

        backButton.setOnClickListener(this::onBackClicked);

        // Two vertical spans; items of unequal height are packed into the shorter column.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // One first-visible position is returned per span; only the first span's value is
                // used.
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    firstVisibleItem = firstVisibleItems[0];
                }
                if (!isLoading) {
                    // End test, for example 8 children on screen starting at position 12 with 20
                    // items gives 8 + 12 >= 20, so the next page is requested.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // Set before anything else so later scroll events skip this block until the
                        // response clears it again; a failed page is taken back to be asked again.
                        isLoading = true;
                        /*here the page number should be increase 1 to load next items from server*/
                        page +=1;
                        progressLayout.setVisibility(View.VISIBLE);

                        // The request is queued 100 ms later on the main thread; the progress
                        // layout is hidden as soon as it is queued, not when the response arrives.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                loadMoreVideos(categoryName);
                                progressLayout.setVisibility(View.GONE);
                            }
                        }, 100);


                    }
                }
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        // Spinner stays on until the first response or failure turns it off.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(() -> refresh());

        fetchVideos(categoryName);

    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_rl);
        searchedTerm = (TextView) findViewById(R.id.searched_term);
        backButton = (ImageView) findViewById(R.id.back);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void reloadVideos() {
        fetchVideos(categoryName);

    }

    /**
     * The list is cleared and the adapter told first so the grid empties at once; the flags and
     * page reset before the page-1 fetch that follows 100 ms later.
     */
    private void refresh() {
        videos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        selectedPosition = -1;
        isLoading = false;
        page = 1;

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                reloadVideos();
            }
        }, 100);
    }

    private void onVideoClicked(int position, VideoStatus data, View view) {
        Intent intent = new Intent(activity, VideoStatusListActivity.class);
        intent.putExtra("position", position);
        // The list travels as a Serializable extra, so its elements must themselves be
        // serializable.
        intent.putExtra("mdata", videos);
        activity.startActivity(intent);

    }

    /**
     * Uses the current page. The response is appended to videos, and a new adapter is then bound
     * in place of any old one.
     */
    public void fetchVideos(String catName) {
        // Sends the current page, the video filter from AppUtils, the fixed type "search" and the
        // category name.
        ApiClient.getStatusService().getCategoriesVideos(page, AppUtils.getVideoFilter(activity), "search", catName).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // Any transport failure shows this same message and stops the refresh spinner.
                Toast.makeText(activity, "No More Video Found", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success code or empty body only stops the spinner; the list and adapter
                // stay as they were.
                if (response.isSuccessful() && response.body() != null) {

                    AppUtils.addVideosFromResponse(activity, response, videos);
                    setupAdapter();
                    swipeRefresh.setRefreshing(false);
                    // Clearing the flag lets scrolling start paging after the first page or after
                    // a refresh.
                    isLoading = false;
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Appends the current page and updates the existing adapter in place, so the scroll position
     * is kept; it relies on an adapter bound by an earlier fetch and on the caller having raised
     * page and set isLoading.
     */
    public void loadMoreVideos(String catName) {
        ApiClient.getStatusService().getCategoriesVideos(page, AppUtils.getVideoFilter(activity), "search", catName).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                isLoading = false;
                page -= 1;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.addVideosFromResponse(activity, response, videos);
                    adapter.setItems(videos);
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                } else {
                    isLoading = false;
                    page -= 1;
                }
            }
        });

    }

    public void setupAdapter() {
        // A new adapter on each full fetch, so after a refresh the grid rebinds from the top with
        // the reloaded list.
        adapter = new StatusAdapter(activity, videos);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Taps report a position in the shared list, which the detail screen receives together
        // with the list.
        adapter.setOnItemClickListener((position, data, view) -> onVideoClicked(position, data, view));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
