/*
 * Shows the list from the extra mdata as VideoView pages, one per video, and opens at the extra
 * position. Each page is tagged with its index when created. On a page change, the listener walks
 * the pager's child views, starts the one whose tag equals the selected index and pauses the
 * others. A page that is the current item when it is created starts itself.
 */
package com.gallerel.lyricalvideomaker.videostatus;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.lyricalvideomaker.R;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;

import java.util.List;

/**
 * The videos of the extra "mdata" as full-screen pages, opened at the extra "position"; the page
 * in view plays its video.
 */
public class VideoStatusListActivity extends AppCompatActivity {

    /**
     * A field so that both the page adapter and the page listener can read the current item.
     */
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_list);
        // An unchecked cast. The extra must be present and must be a serialized List of
        // VideoStatus, because getCount reads its size.
        List<VideoStatus> videos = (List<VideoStatus>) getIntent().getSerializableExtra("mdata");
        pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                VideoView page = new VideoView(container.getContext());
                // The Integer tag links a child view back to its page index. onPageSelected
                // compares it with the selected index, and AppTest finds pages by it.
                page.setTag(position);
                page.setVideoURI(Uri.parse(videos.get(position).getVideoUrl()));
                container.addView(page);
                // Only a page created while it is current starts here. Neighbouring pages built
                // ahead of time wait for onPageSelected.
                if (position == pager.getCurrentItem()) {
                    page.start();
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view also drops it from the children that onPageSelected scans.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    VideoView page = (VideoView) pager.getChildAt(i);
                    // Compares the Integer tag with the boxed selected index using equals. For
                    // example, tag 2 matches selected 2.
                    if (page.getTag().equals(selected)) {
                        page.start();
                    } else {
                        page.pause();
                    }
                }
            }
        });
        // Jumps straight to the requested page without animation. If the extra is absent, the
        // first page is used.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }
}
