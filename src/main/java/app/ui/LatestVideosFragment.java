/*
 * Shows a paged two-column grid of "Latest" videos under a horizontal strip of categories, with
 * both loaded through ApiClient using Retrofit callbacks that run back on the main thread.
 * onViewCreated sets the activity, wires pull-to-refresh and calls setupRecycler, which attaches a
 * scroll listener and, when the network is up, starts loadCategories and the first loadVideos.
 * loadVideos builds a fresh adapter over the shared videoList. Later pages come from fetchVideos,
 * which appends to that same list and reuses the adapter, so a first page must have loaded before
 * scrolling can add to it. The page and loading fields are shared by the scroll listener and both
 * fetches, and they stop the listener from asking for another page while one is pending.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.activity.SearchActivity;
import com.gallerel.lyricalvideomaker.model.CategoryResponse;
import com.gallerel.lyricalvideomaker.model.VideoResponce;
import com.gallerel.lyricalvideomaker.utils.AdHelper;
import com.gallerel.lyricalvideomaker.utils.AppUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

import adapter.CategoryAdapter;
import adapter.VideoAdapter;

import api.ApiClient;

public class LatestVideosFragment extends Fragment {

    private RecyclerView categoryRecycler = null, videoRecycler = null;
    /**
     * Holds the videos in display order plus null entries that stand for native ad slots. Each
     * adapter is built over this list, both loaders append to it and refreshVideos clears it. It
     * is created in onCreateView, so it exists before onViewCreated starts any load.
     */
    private ArrayList videoList;
    private LinearLayout noDataLayout = null;
    /**
     * Category that fetchVideos sends for every page after the first; nothing in this class
     * assigns it again.
     */
    private String category = "Latest";
    /**
     * page starts at 1 and is raised before each scroll-triggered request, and taken back when
     * that request fails, so a page number is used once per load.
     */
    private int page = 1, visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Stays true from the moment a next page is requested until that page's response arrives,
     * which keeps the scroll listener from asking again.
     */
    private boolean loading = false;
    /**
     * Replaced each time loadVideos succeeds. The scroll listener reads this field on every
     * callback, so it measures the manager currently attached to videoRecycler.
     */
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Null until the first loadVideos reply succeeds; fetchVideos relies on it having been built
     * by then.
     */
    private VideoAdapter adapter;
    private LottieAnimationView animationView,noDataAnimation;
    private Activity activity;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout progressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_maker, container, false);
        // Views are bound here so that the fields are set by the time onViewCreated wires them and
        // starts loading.
        bindViews(view);
        videoList = new ArrayList();
        return view;
    }

    /**
     * Fetches the category strip once. The JSON body carries the app and cat fields, and this call
     * always asks for the "Latest" category list.
     */
    private void loadCategories()
    {
        JsonObject params = new JsonObject();
        params.addProperty("app","YOUR_APP_ID");
        params.addProperty("cat", "Latest");

        ApiClient.getMakerService().getAllCategory(params).enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, retrofit2.Response<CategoryResponse> response) {
                CategoryResponse res = response.body();
                // An empty or missing category list shows noDataLayout instead of the strip, while
                // a network failure leaves the screen as it is.
                if (res != null && res.getMsg() != null && !res.getMsg().isEmpty()) {
                    noDataLayout.setVisibility(View.GONE);
                    CategoryAdapter mAdapter = new CategoryAdapter(activity, res.getMsg());
                    // A one-row GridLayoutManager laid out horizontally gives a single scrolling
                    // strip of categories.
                    categoryRecycler.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));
                    categoryRecycler.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener((position, categoryData) -> {
                        // A local, so the category field that later pages come from stays "Latest".
                        String category =categoryData.get(position).getCategory();
                        // Tapping a category opens SearchActivity with the category name as the
                        // tag_search extra; it does not filter this list.
                        Intent intent = new Intent(activity, SearchActivity.class);
                        intent.putExtra("tag_search",category);
                        startActivity(intent);
                    });
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Looks up the views from the inflated layout; the later methods assume these fields are set.
     */
    private void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
        progressLayout = (LinearLayout) view.findViewById(R.id.progreee);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        videoRecycler = view.findViewById(R.id.all_videos);
        categoryRecycler = view.findViewById(R.id.all_category);
        noDataAnimation = view.findViewById(R.id.lottiAnimationNodata);
    }


    /**
     * Loads one page of the given category and puts a new adapter and layout manager over
     * videoList. It is therefore used for the first page and for the reload after refreshVideos
     * has emptied the list. It sends the page field, which starts at 1 and is reset to 1 by
     * refreshVideos.
     */
    public void loadVideos(String category)
    {
        // The progress layout is hidden again on each outcome: a successful reply, an error reply
        // or a failure.
        progressLayout.setVisibility(View.VISIBLE);
        JsonObject params = new JsonObject();
        params.addProperty("app","YOUR_APP_ID");
        params.addProperty("cat",category);
        params.addProperty("page",page );

        try {
            ApiClient.getMakerService().getCatVideo(params).enqueue(new Callback<VideoResponce>() {
                @Override
                public void onResponse(Call<VideoResponce> call, retrofit2.Response<VideoResponce> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        VideoResponce res = response.body();
                        noDataLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        videoRecycler.setVisibility(View.VISIBLE);
                        // With an ad interval of 4 and ten videos, nulls go in before the 5th and
                        // 9th video, giving twelve entries. The index restarts at 0 for each
                        // response, so slots are counted per page, not across the whole list.
                        for (int i = 0; i < res.getMsg().size(); i++) {

                            // a null entry marks a native ad slot
                            if (i%new AdHelper(activity).getInt("native_ad_click")==0&&i!=0)
                            {
                                videoList.add(null);
                            }
                            videoList.add(res.getMsg().get(i));
                        }
                        // Built fresh on each successful load. fetchVideos later reuses this
                        // adapter instance, and the scroll listener picks up this layout manager
                        // through the field.
                        adapter = new VideoAdapter(activity, videoList);
                        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        videoRecycler.setLayoutManager(layoutManager);
                        videoRecycler.setAdapter(adapter);

                    } else {
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, "No Data found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VideoResponce> call, Throwable t) {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, "No Data found", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh handler. It empties the list and resets paging, so the next scroll asks for
     * page 2, then reloads page 1 through loadLatest after a 100 ms delay on the main thread.
     */
    private void refreshVideos()
    {
        videoList.clear();
        // Tells the old adapter, if a load has built one, that the list was cleared before the
        // reload builds a new one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The pull spinner stops at once; progressLayout, shown by loadVideos, marks the reload
        // instead.
        swipeRefresh.setRefreshing(false);
        loading =false;
        page = 1;
        new Handler(Looper.getMainLooper()).postDelayed(this::loadLatest, 100);
    }

    /**
     * Reload target for refreshVideos, fixed to the "Latest" category.
     */
    private void loadLatest()
    {
        loadVideos("Latest");
    }

    /**
     * Attaches the paging scroll listener before any load starts, then loads only when the network
     * is up. Offline it plays the animation and loads nothing; a later pull-to-refresh calls
     * loadVideos without checking the network.
     */
    private void setupRecycler() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        videoRecycler.setLayoutManager(layoutManager);
        videoRecycler.setHasFixedSize(true);
        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                // findFirstVisibleItemPositions gives one position per column, and the first
                // column's value stands for the top of the list.
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    firstVisibleItem = firstVisibleItems[0];
                }
                // request the next page once the end of the list is reached
                if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // For example, with 20 items, 6 attached children and the first column's top
                    // item at 14, 6 + 14 reaches 20 and the next page is requested; with the top
                    // at 13 it is not.
                    loading = true;
                    ++page;
                    progressLayout.setVisibility(View.VISIBLE);
                    // The request is posted 100 ms later on the main thread; loading is already
                    // true, so scroll events in that gap do nothing.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             loadMore();
                        }
                    }, 100);
                }
            }

            // fetchVideos only queues the call, so progressLayout is hidden straight after queuing
            // rather than when the page arrives.
            private void loadMore() {
                    fetchVideos(category);
                    progressLayout.setVisibility(View.GONE);

            }
        });
        // isNetworkAvailable needs the activity, which onViewCreated sets before calling this
        // method.
        if (AppUtils.isNetworkAvailable(activity)) {
            animationView.setVisibility(View.GONE);
            animationView.cancelAnimation();
            loadCategories();
            loadVideos("Latest");
        } else {
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();

        }
    }
    /**
     * Requests the page number held in the field for the given category and appends the reply,
     * with its ad slots, to videoList behind the videos already shown.
     */
    private void fetchVideos(String category)
    {
        JsonObject params = new JsonObject();
        params.addProperty("app","YOUR_APP_ID");
        params.addProperty("cat",category);
        params.addProperty("page",page );

        try {
            ApiClient.getMakerService().getCatVideo(params).enqueue(new Callback<VideoResponce>() {
                @Override
                public void onResponse(Call<VideoResponce> call, retrofit2.Response<VideoResponce> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        VideoResponce res = response.body();
                        noDataLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        videoRecycler.setVisibility(View.VISIBLE);
                        for (int i = 0; i < res.getMsg().size(); i++) {
                            // a null entry marks a native ad slot
                            if (i%new AdHelper(activity).getInt("native_ad_click")==0&&i!=0)
                            {
                                videoList.add(null);
                            }
                            videoList.add(res.getMsg().get(i));
                        }
                        // Appends to the existing adapter. A failed reply also clears loading and
                        // takes page back, so the next scroll asks for the same page again.
                        adapter.setItems(videoList);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    } else {
                        Toast.makeText(activity, "No video found", Toast.LENGTH_SHORT).show();
                        loading = false;
                        page--;
                    }
                }

                @Override
                public void onFailure(Call<VideoResponce> call, Throwable t) {
                    loading = false;
                    page--;
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity must be set first, because setupRecycler and the callbacks it starts use
        // it.
        activity= getActivity();
        // The no-data animation starts here whether or not noDataLayout is visible yet.
        noDataAnimation.playAnimation();
        swipeRefresh.setOnRefreshListener(() -> refreshVideos());
        setupRecycler();
    }
}
