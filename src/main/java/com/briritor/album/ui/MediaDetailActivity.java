/*
 * Full-screen viewer built on BaseActivity's hooks: getContentViewLayoutID supplies the layout,
 * initData finds the views and sets up the pager at the start position, and doTrans wires the
 * buttons and page changes. The page adapter is handed this activity, and the getters expose the
 * title and the bars. doTrans uses viewPager and pages, so it depends on initData having already
 * run.
 */
package com.briritor.album.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.kernel.base.BaseActivity;
import com.example.album.R;

import app.album.ui.MediaPagerAdapter;
import app.media.ui.MediaDetailPagerAdapter;

/**
 * The album library's full-screen pages, opened at "selectPosition" among the folder's media: swipe
 * through them, tap to show or hide the bars, delete the one shown.
 */
public class MediaDetailActivity extends BaseActivity {
    private HackyViewPager viewPager;
    private TextView titleView;
    private View topBar;
    private View bottomBar;
    private MediaDetailPagerAdapter<MediaDetailActivity> pages;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.album_activity_media_detail;
    }

    @Override
    public void initData() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        titleView = (TextView) findViewById(R.id.tv_photo_name);
        topBar = findViewById(R.id.rl_top_bar);
        bottomBar = findViewById(R.id.rl_bottom_bar);
        // The detail adapter is built first and then wrapped by the MediaPagerAdapter that the
        // pager actually shows.
        pages = new MediaDetailPagerAdapter<>(this, viewPager);
        MediaPagerAdapter adapter = new MediaPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // The start position falls back to 0 when the extra is absent.
        int position = getIntent().getIntExtra("selectPosition", 0);
        // An out-of-range position, such as 5 with three pages or -1, leaves the pager on its
        // first page with no title set. An empty adapter (count 0) rejects even 0.
        if (position >= 0 && position < adapter.getCount()) {
            viewPager.setCurrentItem(position);
            pages.setTitleAt(position);
        }
    }

    @Override
    public void doTrans() {
        findViewById(R.id.media_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ibtn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes whichever page is current at the moment of the tap, not the start
                // position.
                pages.deleteItem(viewPager.getCurrentItem());
            }
        });
        // HackyViewPager keeps this listener beside any set one, so other page listeners still
        // hear the change. Each selected page refreshes the title.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.updateTitle(position);
            }
        });
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getTopBar() {
        return topBar;
    }

    public View getBottomBar() {
        return bottomBar;
    }
}
