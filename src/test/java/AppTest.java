/*
 * Drives the app under Robolectric against a local content server that the class starts once on a
 * free port. The tests check what each screen lists and how the grids page on scroll. They also
 * check retrying a page after a failed request, refreshing from page one, empty and failed
 * replies, and running with no network. Finally, they check that taps open the expected screens
 * with the expected extras. Before each test the base URL property points back at that server,
 * because several tests repoint it to another server or to an address where nothing answers.
 * Waiting is done with Launch.waitFor, which runs the main looper while replies arrive from
 * network threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.activity.MainActivity;
import com.gallerel.lyricalvideomaker.activity.SearchActivity;
import com.gallerel.lyricalvideomaker.videostatus.CatVideoListActivity;
import com.gallerel.lyricalvideomaker.videostatus.VideoStatusListActivity;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapter.VideoAdapter;
import api.ApiClient;

/** The jobs of the app, run against the content stand-in as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared by every test. It is started in startServer and stopped in stopServer.
     */
    private static ContentServer server;
    private static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(ContentServer.catalog());
        // Port 0 lets the system pick a free port. The returned string is used as the base URL for
        // all requests.
        baseUrl = server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Undoes any base URL an earlier test set. ApiClient sees the changed value and rebuilds
        // its client on the next request.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, baseUrl);
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible, so the pager's
        // fragments are attached before the test reads views.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until the list's adapter holds count entries, and returns them. */
    private static List<VideoStatus> waitForItems(RecyclerView list, int count) throws Exception {
        // waitFor returns quietly when its time runs out, so this assert is what reports a count
        // that never arrived.
        Launch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        assertEquals(count, list.getAdapter().getItemCount());
        // Returns the list object the adapter holds at this moment, read from VideoAdapter's items
        // field by reflection.
        return (List<VideoStatus>) Launch.field(list.getAdapter(), VideoAdapter.class, "items");
    }

    private static String name(VideoStatus video) {
        String url = video.getVideoUrl();
        // Takes the file name between the last slash and a four-character extension. For example,
        // .../love-forever.mp4 gives love-forever.
        return url.substring(url.lastIndexOf('/') + 1, url.length() - 4);
    }

    private static Intent tap(RecyclerView list, int position, Class<?> opened) throws Exception {
        // Waits until the row exists as a child view. A child's index equals its position only
        // while the list is scrolled to the top.
        Launch.waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // Robolectric records started activities instead of launching them, so callers build the
        // opened activity themselves from this intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void refresh(View layout) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) Launch.field(layout, SwipeRefreshLayout.class, "mListener")).onRefresh();
    }

    /** Scrolls while no server answers, then back at url, so the next scroll must ask for that page again. */
    private static void failOnePage(RecyclerView grid, String url) throws Exception {
        // Nothing answers at port 1 here, so the page request made by the next scroll fails.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        // Scrolls far enough to reach the end of the grid and ask for the next page.
        grid.scrollBy(0, 5000);
        // A condition that is never true, so waitFor runs all 40 of its rounds and the failed
        // reply has time to arrive.
        Launch.waitFor(() -> false);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url);
        // Moves back up a little with the good URL in place, so the caller's next downward scroll
        // is a fresh scroll.
        grid.scrollBy(0, -100);
    }

    @Test
    public void launcherHostsBothScreens() {
        MainActivity activity = startMain();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Status", pager.getAdapter().getPageTitle(1));
        // isShown also checks the parents, so the Latest grid being shown means page 0 is in view.
        // The Status grid only has to exist, since the pager has already built its neighbouring
        // page.
        assertTrue(activity.findViewById(R.id.all_videos).isShown());
        assertTrue(activity.findViewById(R.id.recyclerview) != null);
    }

    @Test
    public void latestGridHasAdSlotsPagesOnScrollAndRefreshesFromPageOne() throws Exception {
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.all_videos);
        // Expects twelve entries in the first load: ten videos plus two null ad slots.
        List<VideoStatus> items = waitForItems(grid, 12);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.all_category)).getAdapter().getItemCount());
        // ad slots before the 5th and 9th video
        for (int i = 0; i < 12; i++) {
            // An entry must be null exactly at indexes 4 and 9 and nowhere else.
            assertEquals("entry " + i, i == 4 || i == 9, items.get(i) == null);
        }
        assertEquals("birthday-cake", name(items.get(0)));

        // The first page-two request fails. The scroll that follows must fetch that page again and
        // append it.
        failOnePage(grid, baseUrl);
        grid.scrollBy(0, 5000);
        // Sixteen entries means four were added after the failed attempt. The test expects
        // romantic-rose at index 14.
        items = waitForItems(grid, 16);
        assertEquals("romantic-rose", name(items.get(14)));

        // A refresh starts over from page one, so the count falls back from 16 to 12 and the first
        // video is birthday-cake again.
        refresh(activity.findViewById(R.id.refreshLayout));
        items = waitForItems(grid, 12);
        assertEquals("birthday-cake", name(items.get(0)));
    }

    @Test
    public void latestCategoryTapSearchesItsTag() throws Exception {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.all_videos);
        waitForItems(grid, 12);
        // Tapping the first entry of the Latest category strip must open SearchActivity with that
        // category's name, Birthday, as its tag.
        Intent intent = tap(main.findViewById(R.id.all_category), 0, SearchActivity.class);
        assertEquals("Birthday", intent.getStringExtra("tag_search"));
        // the Latest grid goes on paging Latest
        grid.scrollBy(0, 5000);
        // The Latest grid keeps adding its own next page after the category tap.
        assertEquals("romantic-rose", name(waitForItems(grid, 16).get(14)));
        // Built from the recorded intent, because Robolectric only records the start.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("Birthday", ((TextView) search.findViewById(R.id.tag)).getText().toString());
        // All six search results must be birthday videos.
        for (VideoStatus video : waitForItems(search.findViewById(R.id.videos), 6)) {
            assertTrue(name(video).startsWith("birthday-"));
        }
    }

    @Test
    public void latestEmptyCategoryReplyShowsNoData() throws Exception {
        // A separate server on a free port. Every path gets an empty msg list, but only paths
        // ending in categories get status 200; all others get 404.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"msg\":[]}".getBytes();
            // only the categories answer; the video request fails, so no reply can hide no_data again
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("categories") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        MainActivity main = startMain();
        View noData = main.findViewById(R.id.no_data);
        View statusProgress = main.findViewById(R.id.progressBarMain);
        // Waits until Latest shows no_data and the Status progress bar is gone. The server is
        // stopped only after that point.
        Launch.waitFor(() -> noData.getVisibility() == View.VISIBLE && statusProgress.getVisibility() == View.GONE);
        empty.stop(0);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // the unsuccessful first video replies stop both screens' progress
        assertEquals(View.GONE, main.findViewById(R.id.progreee).getVisibility());
        assertEquals(View.GONE, statusProgress.getVisibility());
    }

    @Test
    public void latestFailedFirstLoadHidesProgressAndSaysNoData() throws Exception {
        // Nothing answers at this address, so the first load of every screen fails.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        View progress = startMain().findViewById(R.id.progreee);
        Launch.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
        // The failed first load of Latest is reported with this toast text.
        assertEquals("No Data found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusGridPagesOnScroll() throws Exception {
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // Expects the Status grid's first load to hold ten entries starting with love-rain, and
        // its category strip to hold four entries.
        assertEquals("love-rain", name(waitForItems(grid, 10).get(0)));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewCat)).getAdapter().getItemCount());
        failOnePage(grid, baseUrl);
        grid.scrollBy(0, 5000);
        // After the failed page and its retry, the grid holds 14 entries, and the last one is
        // new-year.
        assertEquals("new-year", name(waitForItems(grid, 14).get(13)));
    }

    @Test
    public void withoutNetworkLatestShowsAnimationAndStatusAsksToTryAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Removes the active network, so ConnectivityManager reports no network info to any screen
        // that checks.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity later = startMain();
        // Gives both screens time to react to the missing network before anything is checked.
        Launch.waitFor(() -> false);
        assertEquals(View.VISIBLE, later.findViewById(R.id.animationView).getVisibility());
        // Nothing loaded, so neither Latest list has received an adapter.
        assertNull(((RecyclerView) later.findViewById(R.id.all_videos)).getAdapter());
        assertNull(((RecyclerView) later.findViewById(R.id.all_category)).getAdapter());
        // swiping to refresh before any list has loaded
        refresh(later.findViewById(R.id.refreshLayout));
        refresh(later.findViewById(R.id.swiperefresh));

        // The latest dialog asks to try again. Its negative button must finish the activity
        // without starting another one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.waitFor(later::isFinishing);
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        // A second launch tests the positive button, which must finish this activity and start
        // MainActivity again.
        MainActivity again = startMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitFor(again::isFinishing);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusCategoryTapOpensItsListAndBackCloses() throws Exception {
        // Tapping the first category of the Status strip opens CatVideoListActivity.
        Intent intent = tap(startMain().findViewById(R.id.recyclerViewCat), 0, CatVideoListActivity.class);
        CatVideoListActivity list = Robolectric.buildActivity(CatVideoListActivity.class, intent).setup().get();
        // The list shows the tapped category's name, Love.
        assertEquals("Love", ((TextView) list.findViewById(R.id.searched_term)).getText().toString());
        // Expects four Love videos in that category's list.
        for (VideoStatus video : waitForItems(list.findViewById(R.id.recyclerview), 4)) {
            assertTrue(name(video).startsWith("love-"));
        }
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void categoryListPagesOnScrollAndRetriesAFailedPage() throws Exception {
        // A server of its own with twelve Love videos, love-0 to love-11. The list shows ten at
        // first, so exactly one more page is needed to reach twelve.
        List<String> catalog = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            catalog.add("status\tLove\tlove-" + i);
        }
        ContentServer love = new ContentServer(catalog);
        String url = love.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url);
        // The category list takes its category from the extra catName.
        Intent intent = new Intent().putExtra("catName", "Love");
        RecyclerView grid = Robolectric.buildActivity(CatVideoListActivity.class, intent).setup().get().findViewById(R.id.recyclerview);
        waitForItems(grid, 10);
        failOnePage(grid, url);
        grid.scrollBy(0, 5000);
        // After the failed page is retried, all twelve entries are present and love-11 is last.
        assertEquals("love-11", name(waitForItems(grid, 12).get(11)));
        love.stop();
    }

    @Test
    public void categoryListRequestFailureSaysNoMoreVideos() throws Exception {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        Intent intent = new Intent().putExtra("catName", "Love");
        CatVideoListActivity list = Robolectric.buildActivity(CatVideoListActivity.class, intent).setup().get();
        // Waits for any toast, since the failed request only shows itself as a toast.
        Launch.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No More Video Found", ShadowToast.getTextOfLatestToast());
        // Refreshing after the failure must complete without throwing.
        refresh(list.findViewById(R.id.swiperefresh));
    }

    @Test
    public void videoTapOpensPagerPlayingThatVideo() throws Exception {
        RecyclerView grid = startMain().findViewById(R.id.recyclerview);
        waitForItems(grid, 10);
        // Tapping the third video must open the pager with 2 in the extra position.
        Intent intent = tap(grid, 2, VideoStatusListActivity.class);
        assertEquals(2, intent.getIntExtra("position", -1));
        VideoStatusListActivity player = Robolectric.buildActivity(VideoStatusListActivity.class, intent).setup().get();
        ViewPager pager = player.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // Finds the page by the Integer tag VideoStatusListActivity sets, so the boxed 2 matches.
        VideoView page = pager.findViewWithTag(2);
        assertTrue(shadowOf(page).getVideoURIString().endsWith("/love-forever.mp4"));
        // The page that is current right after setup must already be playing.
        assertTrue(page.isPlaying());
    }
}
