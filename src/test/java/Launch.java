/*
 * Starts a local content server and the launcher, then shows each of the two pages in turn. For
 * each page it selects the page and waits until the category strip and video grid have adapters.
 * It then prints each category's name and image and each video's URL, with null entries printed as
 * ad slots, and draws the window into a PNG under target. It also provides the two helpers AppTest
 * uses: field, which reads a private field by reflection, and waitFor, which polls a condition
 * while running the main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.activity.MainActivity;
import com.gallerel.lyricalvideomaker.model.CategoryImg;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import adapter.CategoryAdapter;
import adapter.VideoAdapter;
import api.ApiClient;

/**
 * The start command (mvn -q test -Dtest=Launch): runs the content stand-in and the app's launcher,
 * prints what each screen shows and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        ContentServer server = new ContentServer(ContentServer.catalog());
        // Port 0 takes a free port, and the returned base URL goes straight into the property
        // ApiClient reads.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start(0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        show(activity, pager, 0, "Latest", R.id.all_category, R.id.all_videos);
        show(activity, pager, 1, "Status", R.id.recyclerViewCat, R.id.recyclerview);
        server.stop();
    }

    private void show(MainActivity activity, ViewPager pager, int page, String name, int strip, int grid)
            throws Exception {
        // Switches pages without animation, so the page is current at once.
        pager.setCurrentItem(page, false);
        RecyclerView categories = activity.findViewById(strip);
        RecyclerView videos = activity.findViewById(grid);
        waitFor(() -> categories.getAdapter() != null && videos.getAdapter() != null);
        // A condition that is never true gives a fixed wait of all 40 rounds, so the image loads
        // can finish.
        waitFor(() -> false); // lets the thumbnails arrive
        System.out.println("== " + name + " screen: categories");
        // Reads CategoryAdapter's private categories field, so renaming that field breaks this
        // line.
        for (CategoryImg category : (List<CategoryImg>) field(categories.getAdapter(), CategoryAdapter.class, "categories")) {
            System.out.println("  " + category.getCategory() + "  " + category.getImage_url());
        }
        System.out.println("== " + name + " screen: videos");
        // Reads items from VideoAdapter, the class that declares it, which also works for a
        // StatusAdapter.
        for (VideoStatus video : (List<VideoStatus>) field(videos.getAdapter(), VideoAdapter.class, "items")) {
            System.out.println(video == null ? "  [ad slot]" : "  " + video.getVideoUrl());
        }
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out size. The class runs in native graphics mode, so
        // draw renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target/ must already exist when this runs.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name.toLowerCase() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen-" + name.toLowerCase() + ".png");
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField only sees fields declared on type itself, not inherited ones, so
        // callers must pass the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Polls up to 40 rounds. Each round runs main-looper tasks due within 50 ms, then sleeps 50 ms
     * so replies on network threads can be posted. It returns normally whether or not done became
     * true, so callers assert afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            // Runs what was posted to the main looper, including the Retrofit callbacks that
            // ApiClient posts there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
