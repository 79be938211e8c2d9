/*
 * Shows a paged two-column grid of status videos with a horizontal category strip above it, all
 * fetched through ApiClient's status service. onViewCreated binds the views, starts
 * loadCategories, attaches a scroll listener that pages through fetchStatusVideos, wires
 * pull-to-refresh and calls loadStatusVideos for the first page. loadStatusVideos builds a new
 * StatusAdapter over statusList. fetchStatusVideos appends to that same list and reuses the
 * adapter, so the first page must have loaded before the scroll path can add to it. Without a
 * network connection the first load shows a dialog that either restarts or finishes the host
 * activity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.model.CategoryImg;
import com.gallerel.lyricalvideomaker.utils.AppUtils;
import com.gallerel.lyricalvideomaker.videostatus.CatVideoListActivity;
import com.gallerel.lyricalvideomaker.videostatus.VideoStatusListActivity;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import adapter.CategoryAdapter;

import api.ApiClient;

import adapters.StatusAdapter;

public class StatusVideosFragment extends Fragment {
    /**
     * Videos in display order. The list is shared by the adapter and both loaders, cleared by
     * refreshList and passed whole to VideoStatusListActivity when an item is tapped.
     */
    ArrayList statusList;
    private RecyclerView videoRecycler, categoryRecycler;
    StaggeredGridLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    StatusAdapter statusAdapter;
    private ProgressBar progressBar, mainProgressBar;
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * One-based page sent to getVideosList. It is raised before each scroll request, lowered again
     * when that request fails and reset to 1 by refreshList. For example, after two successful
     * scroll loads it is 3; if the next request, for page 4, fails, it returns to 3.
     */
    int page = 1;
    int lastPosition = -1;
    private ArrayList categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * True from a scroll-triggered request until its reply or failure; the scroll listener checks
     * it so it does not ask for the next page twice.
     */
    private boolean loading = false;
    private boolean userVisible = false;
    /**
     * Assigned in onViewCreated only while still null, then used by the callbacks and intents.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and lists created in onViewCreated.
        return inflater.inflate(R.layout.fragment_video_status, container, false);
    }

    private void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        videoRecycler = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mainProgressBar = (ProgressBar) view.findViewById(R.id.progressBarMain);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewCat);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New lists on each view creation, so a recreated view starts with empty video and
        // category lists.
        statusList = new ArrayList();
        categoryList = new ArrayList();
        bindViews(view);
        if (activity == null) {
            activity = getActivity();
        }

        // Categories load alongside the first video page, and their replies can arrive in either
        // order.
        loadCategories();

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        videoRecycler.setLayoutManager(layoutManager);

        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 30 items, 8 attached children and the first column starting at 22, 8 + 22
                // reaches 30 and the next page is requested. Only the first column's first visible
                // position is used.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    firstVisibleItem = firstVisibleItems[0];
                }
                // request the next page once the end of the list is reached
                if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // Cleared when the fetchStatusVideos reply arrives; a failed page is taken back
                    // so that the next scroll asks for it again.
                    loading = true;
                    ++page;
                    progressBar.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // fetchStatusVideos only queues the call, so progressBar is hidden
                            // right after queuing rather than when the page arrives.
                            fetchStatusVideos();
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent));
        // Places the refresh spinner so that it starts at offset 0 and ends 200 pixels down.
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        swipeRefresh.setOnRefreshListener(() -> refreshList());
        // The first load creates statusAdapter; fetchStatusVideos assumes it exists.
        loadStatusVideos();

    }

    /**
     * Empties the list and resets paging, so page 1 is requested again and later scrolls start at
     * page 2. The reload runs 10 ms later through loadStatusVideos, which builds a new adapter;
     * categories are not reloaded.
     */
    private void refreshList() {
        statusList.clear();
        // Notifies the current adapter, if a load has built one, of the cleared list before the
        // delayed reload replaces it.
        if (statusAdapter != null) {
            statusAdapter.notifyDataSetChanged();
        }
        lastPosition = -1;
        loading = false;
        page = 1;
        new Handler(Looper.getMainLooper()).postDelayed(this::loadStatusVideos, 10L);
        // The pull spinner stops at once rather than when the reload replies.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requests the page held in the field, using the filter from AppUtils.
     * AppUtils.addVideosFromResponse appends the reply to statusList, and the same list is then
     * handed to the existing adapter.
     */
    private void fetchStatusVideos() {

        ApiClient.getStatusService().getVideosList(page,
                AppUtils.getVideoFilter(activity), "status", 0).enqueue(new Callback<ArrayList<VideoStatus>>() {
            @Override
            public void onResponse(Call<ArrayList<VideoStatus>> call, Response<ArrayList<VideoStatus>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    swipeRefresh.setRefreshing(false);
                    AppUtils.addVideosFromResponse(activity, response, statusList);
                    statusAdapter.setItems(statusList);
                    statusAdapter.notifyDataSetChanged();
                    loading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    loading = false;
                    page--;
                }
            }
            @Override
            public void onFailure(Call<ArrayList<VideoStatus>> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                loading = false;
                page--;
            }
        });

    }

    /**
     * Loads the current page, which is 1 on the first load and after a refresh, and on success
     * replaces the adapter through setupStatusAdapter. It leaves loading and page unchanged, and a
     * failed reply only hides the progress bars.
     */
    public void loadStatusVideos() {

        if (AppUtils.isNetworkAvailable(activity)) {
            ApiClient.getStatusService().getVideosList(page,
                    AppUtils.getVideoFilter(activity), "status", 0).enqueue(new Callback<ArrayList<VideoStatus>>() {
                @Override
                public void onResponse(Call<ArrayList<VideoStatus>> call, Response<ArrayList<VideoStatus>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        swipeRefresh.setRefreshing(false);
                        AppUtils.addVideosFromResponse(activity, response, statusList);
                        setupStatusAdapter();
                        mainProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        mainProgressBar.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onFailure(Call<ArrayList<VideoStatus>> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    mainProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // The dialog cannot be dismissed with back or by tapping outside it, so the user must
            // pick Try Again, which restarts the host activity, or Later, which finishes it.
            new AlertDialog.Builder(activity).setTitle("Internet Connection Error").setIcon(R.drawable.logo).setCancelable(false).setMessage("Please turn on Internet to Enjoy " + getString(R.string.app_name)).setPositiveButton("Try Again",
                    (dialog, id) -> {
                        restartActivity(dialog, id);
                    }).setNegativeButton("Later", (dialog, id) -> {
                        closeActivity(dialog, id);
                    }).create().show();
        }
    }

    /**
     * Finishes the host activity and starts it again from the intent that launched it.
     */
    private void restartActivity(DialogInterface dialog, int id) {
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    private void closeActivity(DialogInterface dialog, int id) {
        getActivity().finish();
    }

    /**
     * Builds categoryList by copying each returned category name and prefixing its image name with
     * a fixed media address. The list is only appended to; it starts empty because onViewCreated
     * creates it just before this call.
     */
    public void loadCategories() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        ApiClient.getStatusService().getCategoriesList("category").enqueue(new Callback<List<CategoryImg>>() {
            @Override
            public void onResponse(Call<List<CategoryImg>> call, Response<List<CategoryImg>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        CategoryImg data = new CategoryImg();
                        data.setCategory(response.body().get(i).getCategory());
                        data.setImage_url("https://images.example/media/" + response.body().get(i).getImage_url());
                        categoryList.add(data);
                    }
                    swipeRefresh.setRefreshing(false);
                    categoryAdapter = new CategoryAdapter(activity, categoryList);
                    categoryRecycler.setAdapter(categoryAdapter);
                    // A tap opens CatVideoListActivity with the tapped category's name as the
                    // catName extra.
                    categoryAdapter.setOnItemClickListener((position, categoryData) -> {
                        Intent intent = new Intent(activity, CatVideoListActivity.class);
                        intent.putExtra("catName", categoryData.get(position).getCategory());
                        startActivity(intent);
                    });
                }
            }

            @Override
            public void onFailure(Call<List<CategoryImg>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Called on each successful loadStatusVideos, so the first load and every refresh put a new
     * adapter on the recycler; fetchStatusVideos relies on this instance.
     */
    public void setupStatusAdapter() {
        statusAdapter = new StatusAdapter(activity, statusList);
        videoRecycler.setAdapter(statusAdapter);
        statusAdapter.setOnItemClickListener((position, video, view) -> openVideoListActivity(position, video, view));
    }

    /**
     * Passes the whole current statusList with the tapped position, so the next screen can start
     * at that video. The ArrayList goes through putExtra as a Serializable.
     */
    private void openVideoListActivity(int position, VideoStatus video, View view) {
        Intent intent = new Intent(activity, VideoStatusListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("mdata", statusList);
        activity.startActivity(intent);
    }

    /**
     * Records the pager's visibility hint in userVisible after the base class has handled it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }
}
