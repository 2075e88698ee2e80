/*
 * Shows local videos on page 0 and photos on page 1 of a pager linked to a tab bar, with a
 * selection mode on top. Tab taps restyle the custom tab views and ask the presenter to reload
 * unless a one-shot skip flag is set. Selection mode shows the top bar and locks paging and tab
 * taps. The cancel button, the back key, delete and share all leave it. The presenter is created
 * lazily by getPresenter, and all listeners reach it through that getter.
 */
package com.briritor.gh2.ui.media;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.FragmentListAdapter;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.presenter.Gh2MediaPresenter;
import com.briritor.gh2.ui.localmedia.LocalPhotoFragment;
import com.briritor.gh2.ui.localmedia.LocalVideoFragment;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.PathUtils;

import app.download.manager.DownloadManager;
import app.media.listener.BasePhotoPresenter;

import java.util.LinkedList;
import java.util.List;

public class Gh2MediaActivity extends HostFragmentActivity implements BasePhotoPresenter {
    HackyViewPager viewPager;
    TextView cancelText;
    TextView selectTitle;
    TabLayout tabLayout;
    Button selectButton;
    Button returnButton;
    RelativeLayout topBar;
    TextView isSelectText;


    /**
     * The list order fixes the page index: video first, photo second.
     */
    private List<Fragment> fragments;
    private LocalVideoFragment videoFragment;
    private LocalPhotoFragment photoFragment;
    private ProgressBar loadingBar;

    private FragmentListAdapter pagerAdapter;
    /**
     * Suppresses the reload on the next tab selection once; that selection clears it again.
     */
    private boolean skipTabSelect;
    private Gh2MediaPresenter presenter;
    /**
     * Set by the page listener to false on page 0 and true on any other page, and in doTrans from
     * the intent.
     */
    private boolean isPhotoCategory = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gh2_media;
    }

    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        videoFragment = new LocalVideoFragment();
        photoFragment = new LocalPhotoFragment();
        fragments = new LinkedList<>();
        fragments.add(videoFragment);
        fragments.add(photoFragment);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive while the other page shows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // Creates one tab per adapter page, so the loop below finds two tabs to dress.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to page 1 sets isPhotoCategory to true; page 0 sets it to
                // false.
                isPhotoCategory = !(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        // Each tab gets an inflated custom view. The first is colored as selected and labeled
        // video; the rest are colored as unselected and labeled photo.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.gh2_tab_view, null);
            if (i == 0) {
                styleTab(tabView, getResources().getColor(R.color.gh2_media_tab_select), View.VISIBLE, R.string.media_video);
            } else {
                styleTab(tabView, getResources().getColor(R.color.gh2_media_tab_unselect), View.INVISIBLE, R.string.media_photo);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }

    }


    private void setViewText(String s, TextView tv) {
        tv.setText(s);
    }


    /**
     * A res of 0 keeps the current label, so the tab listeners can recolor a tab without
     * relabeling it.
     */
    private void styleTab(View view, int color, int i, int res) {
        TextView tv = (TextView) view.findViewById(R.id.tv_title_desprition);
        tv.setTextColor(color);
        if (res != 0) {
            tv.setText(res);
        }
        FontUtils.applyFont(getAssets(), tv);
    }

    /**
     * headLayout is looked up but kept only as a local.
     */
    private void initViews() {
        returnButton = (Button) findViewById(R.id.ibtn_return);
        selectButton = (Button) findViewById(R.id.tv_media_select1);
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        cancelText = (TextView) findViewById(R.id.tv_cancle);
        isSelectText = (TextView) findViewById(R.id.tv_is_select);
        selectTitle = (TextView) findViewById(R.id.tv_select_title);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        FontUtils.applyFont(getAssets(), selectButton, cancelText, isSelectText, selectTitle);
    }

    public ProgressBar getLoadingView() {
        return loadingBar;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Reads the presenter field directly, so getPresenter must already have created it before this
     * runs.
     */
    public void updateSelectButtonVisibility() {
        if (presenter.isCurrentListEmpty()) {
            selectButton.setVisibility(View.INVISIBLE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires every click and tab listener, then chooses the opening page from the intent extra.
     */
    @Override
    public void doTrans() {
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gh2MediaActivity.this.finish();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recolors the tab, then updates the presenter's media type before any reload, so
                // the reload uses the new type.
                styleTab(tab.getCustomView(), getResources().getColor(R.color.gh2_media_tab_select), View.VISIBLE, 0);
                getPresenter().updateMediaType();
                if (skipTabSelect) {
                    skipTabSelect = false;
                } else {
                    getPresenter().switchLoadMedia();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleTab(tab.getCustomView(), getResources().getColor(R.color.gh2_media_tab_unselect), View.INVISIBLE, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters selection mode. The title starts at zero items, the top bar appears,
                // swiping and tab taps are blocked, and the toggle offers select all.
                getPresenter().updateListState(true, true);
                selectTitle.setText(getString(R.string.gh2_media_select_n_item, 0));
                topBar.setVisibility(View.VISIBLE);
                viewPager.setScrollble(false);
                setTabsClickable(false);
                setViewText(getString(com.example.album.R.string.media_select_all), isSelectText);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode and restores swiping and tab taps.
                getPresenter().updateListState(false, true);
                viewPager.setScrollble(true);
                setTabsClickable(true);
                topBar.setVisibility(View.GONE);
            }
        });
        isSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle's own text is the state. If it still reads select all, every item
                // gets selected and the text flips; otherwise everything is cleared.
                if (isSelectText.getText().equals(getString(com.example.album.R.string.media_select_all))) {
                    getPresenter().setAllSelected(true);
                    setViewText(getString(com.example.album.R.string.media_select_all_no), isSelectText);
                } else {
                    getPresenter().setAllSelected(false);
                    setViewText(getString(com.example.album.R.string.media_select_all), isSelectText);
                }
            }
        });
        // The default is true. A true extra keeps page 0 (video), and a false extra opens page 1.
        // On page 1 the page listener then sets isPhotoCategory to true.
        isPhotoCategory = getIntent().getBooleanExtra("categotyType", true);
        if (!isPhotoCategory) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Tab views are the children of the TabLayout's first child, its tab strip. Clearing their
     * clickable flag blocks taps while selecting.
     */
    private void setTabsClickable(boolean b) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(b);
            }
        }
    }


    /**
     * Enters selection mode like the select button, but leaves the title and toggle text as they
     * are.
     */
    @Override
    public void onCancelClick() {
        viewPager.setScrollble(false);
        setTabsClickable(false);
        topBar.setVisibility(View.VISIBLE);
        getPresenter().updateListState(true, true);
        LogUtil.log("Gh2MediaActivity", "enterSelectMode: ");
    }

    /**
     * Leaves selection mode and passes false as the second updateListState argument, where cancel
     * passes true.
     */
    @Override
    public void onDeleteClick() {
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        setTabsClickable(true);
        getPresenter().updateListState(false, false);
        LogUtil.log("Gh2MediaActivity", "deleteFile: ");
    }

    @Override
    public void onEditClick() {

    }

    /**
     * Same exit path as onDeleteClick.
     */
    @Override
    public void onShareClick() {
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        setTabsClickable(true);
        getPresenter().updateListState(false, false);

    }

    /**
     * true empties and reloads the videos; false empties and reloads the photos.
     */
    @Override
    public void onEditEnabled(boolean b) {
        // Both branches empty the list before loading, so reloaded items are not added to the old
        // ones. Each load reads from the local media dir and from PathUtils.getMediaDir(this, 2).
        if (b) {
            getPresenter().resetVideoList();
            getPresenter().loadVideo(PathUtils.getLocalMediaDir(), PathUtils.getMediaDir(this, 2));
        } else {
            getPresenter().resetPhotoList();
            getPresenter().loadPhoto(PathUtils.getLocalMediaDir(), PathUtils.getMediaDir(this, 2));
        }
    }

    @Override
    public void onSelectAllClick() {
        updateSelectButtonVisibility();
    }

    /**
     * The title and the delete buttons both use currentItem; selectCount is not read here.
     */
    @Override
    public void onCountChanged(int currentItem, long selectCount) {
        selectTitle.setText(getString(R.string.gh2_media_select_n_item, currentItem));
        getPresenter().updateDeleteButtons(currentItem);
    }

    @Override
    public void onSelectAllChanged(boolean b) {
        Log.i("Gh2MediaActivity", "allSelectMode: isAll:" + b);
        // After all items are selected, the toggle offers to clear them; otherwise it offers
        // select all.
        if (b) {
            setViewText(getString(com.example.album.R.string.media_select_all_no), isSelectText);
        } else {
            setViewText(getString(com.example.album.R.string.media_select_all), isSelectText);
        }
    }

    public List<Fragment> getFragmentList() {
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created on first use, so any listener or callback can be the first to trigger it.
     */
    public Gh2MediaPresenter getPresenter() {
        if (presenter == null) {
            presenter = new Gh2MediaPresenter<>(this);
        }
        return presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent returns here and reloads nothing.
        if (data == null) return;
        String delFile = data.getStringExtra("del_file");
        // A deleted ".mp4" (any case) triggers onEditEnabled(true), the video-reload branch; other
        // extensions reload photos.
        if (delFile.toLowerCase().endsWith(".mp4")) {
            onEditEnabled(true);
        } else {
            onEditEnabled(false);
        }
    }

    public LocalPhotoFragment getPhotoFragment() {
        return photoFragment;
    }

    /**
     * Calls super first, then closes both fragments' presenters and releases the shared
     * DownloadManager instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPhotoFragment().closePresenter();
        getVideoFragment().closePresenter();
        DownloadManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back while the top bar shows only leaves selection mode and returns true to consume the
        // key, so the activity stays open. Otherwise back is handled as usual.
        if (code == KeyEvent.KEYCODE_BACK && topBar.getVisibility() == View.VISIBLE) {
            getPresenter().updateListState(false, true);
            viewPager.setScrollble(true);
            setTabsClickable(true);
            topBar.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(code, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public LocalVideoFragment getVideoFragment() {
        return videoFragment;
    }
}
