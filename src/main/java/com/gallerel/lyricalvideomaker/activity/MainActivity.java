/*
 * Hosts two pages in the ViewPager of activity_main. Position 0 is LatestVideosFragment and any
 * other position is StatusVideosFragment, and the tabs are titled from tab_latest and tab_status.
 */
package com.gallerel.lyricalvideomaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.lyricalvideomaker.R;

import app.ui.LatestVideosFragment;
import app.ui.StatusVideosFragment;

/**
 * The launcher: the Latest and Status screens as two pages with a tab strip.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint callbacks, so each fragment
        // is told whether its page is the one in view.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Creates a new fragment each time. The pager calls this only when the fragment
                // manager holds no fragment for that position.
                return position == 0 ? new LatestVideosFragment() : new StatusVideosFragment();
            }

            @Override
            public int getCount() {
                // Must agree with the two cases that getItem and getPageTitle tell apart.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_latest : R.string.tab_status);
            }
        });
    }
}
