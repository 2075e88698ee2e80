/*
 * Runs the media album: a ViewPager with a photo page at index 0 and a local media page at index
 * 1, linked to a TabLayout, plus a top bar for selection mode with select-all, cancel and a count
 * title. initData finds the views, creates the MediaPresenter and builds the pager and tabs;
 * doTrans wires the click and tab listeners and dereferences those views, so it depends on
 * initData having run first. Presenter callbacks update the bar and drive the presenter, and
 * topBar visibility stands for selection mode, which back and cancel both use to leave it. The
 * handshake state decides which tab starts highlighted and, together with skipTabSelect, which
 * page opens without reloading.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.kernel.utils.DecimalUtil;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtil;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.FragmentListAdapter;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.media.fragment.BasePresenter;
import com.briritor.x9.media.fragment.PhotoFragment;
import com.briritor.x9.presenter.MediaPresenter;

import media.album.core.manager.MediaMode;
import app.download.manager.DownloadManager;
import app.media.listener.BasePhotoPresenter;

import java.util.LinkedList;
import java.util.List;

public class X9MediaActivity extends X9BaseActivity implements BasePhotoPresenter {


    /**
     * These view fields are filled in initViews and are null before it runs.
     */
    ImageButton returnButton;
    TextView selectTitle;
    TextView selectAllButton;
    TextView cancelButton;
    HackyViewPager viewPager;
    TabLayout categoryTabs;
    RelativeLayout topBar;
    TextView selectButton;

    private MediaPresenter mediaPresenter;
    private DialogManager exitDialog;


    private PhotoFragment photoFragment;


    /**
     * The second pager page; getVideoFragment and getVideoController both return this same object.
     */
    private BasePresenter localMediaFragment;


    /**
     * Returns the live list built in initData, which is null before initData runs.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    private List<Fragment> fragments;

    private FragmentListAdapter pagerAdapter;

    // Set when the local tab is selected programmatically, so that selection does not reload the page.
    private boolean skipTabSelect;


    private void setSelectAllText(String text, TextView selectAllButton) {
        selectAllButton.setText(text);
    }

    /**
     * An item of 0 keeps the tab's current text; otherwise item is a string resource id. The font
     * is applied on every call.
     */
    private void setTabStyle(View customView, int color, int visibility, int item) {
        TextView textView = (TextView) customView.findViewById(R.id.tv_title_desprition);
        textView.setTextColor(color);
        if (item != 0) {
            textView.setText(item);
        }
        FontUtils.applyFont(getAssets(), textView);
    }

    private void initViews() {
        // Runs inside initData, so the exit dialog exists before doTrans can show it.
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        selectButton = (TextView) findViewById(R.id.tv_media_select);
        categoryTabs = (TabLayout) findViewById(R.id.tl_title_categoly);
        RelativeLayout head = (RelativeLayout) findViewById(R.id.rl_head);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        selectAllButton = (TextView) findViewById(R.id.tv_is_select);
        selectTitle = (TextView) findViewById(R.id.tv_select_title);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        FontUtils.applyFont(getAssets(), selectButton, cancelButton, selectAllButton, selectTitle);
        initExitDialog();
    }

    /**
     * In camera mode the byte size is scaled in steps of 1024 with strict comparisons. Example:
     * 3,145,728 bytes gives 3072 KB, which is over 1024, so it becomes 3 with an M suffix. Exactly
     * 1,048,576 bytes gives 1024 KB, which is not over 1024, so it stays in KB.
     */
    @Override
    public void onCountChanged(int allSelectCount, long size) {
        if (MediaMode.isCamera()) {

            String sizeStr;

            float fileSize = size / 1024f;
            if (fileSize > 1024f) {
                fileSize = fileSize / 1024f;

                if (fileSize > 1024f) {
                    fileSize = fileSize / 1024f;

                    sizeStr = DecimalUtil.format(fileSize, 1) + "G";

                } else {
                    sizeStr = DecimalUtil.format(fileSize, 1) + "M";
                }
            } else {

                sizeStr = DecimalUtil.format(fileSize, 1) + "KB";
            }

            // A count of zero always shows 0KB, whatever size was passed.
            if (allSelectCount == 0) {
                selectTitle.setText(getString(R.string.album_select_camera_title, allSelectCount + "", "0KB"));
            } else {
                selectTitle.setText(getString(R.string.album_select_camera_title, allSelectCount + "", sizeStr));
            }


        } else {
            selectTitle.setText(getString(R.string.album_select_title, allSelectCount + ""));
        }
        // The presenter receives the selection count through setCurrentPage.
        getMediaPresenter().setCurrentPage(allSelectCount);
    }

    @Override
    public void onSelectAllChanged(boolean isAllSelectMode) {
        Log.i("X9MediaActivity", "allSelectMode: isAll:" + isAllSelectMode);
        // In all-select mode the button offers to deselect, and otherwise to select all. The
        // select-all click handler reads this same text back.
        if (isAllSelectMode) {
            setSelectAllText(getString(com.example.album.R.string.media_select_all_no), selectAllButton);
        } else {
            setSelectAllText(getString(com.example.album.R.string.media_select_all), selectAllButton);
        }
    }


    @Override
    public void onEditClick() {
        selectButton.setVisibility(View.VISIBLE);
        // Shows the select button again and refreshes the local page.
        getVideoFragment().refreshView(false);
    }

    @Override
    public void onEditEnabled(boolean isComplete) {
        LogUtil.info("X9MediaActivity", "initComplete: ");

        // When isComplete is true, media is paused and loading starts; otherwise media resumes and
        // the local media directory is loaded.
        if (isComplete) {
            getMediaPresenter().pauseMedia();
            getMediaPresenter().startLoading();
        } else {
            getMediaPresenter().resumeMedia();
            String dir = PathUtils.getLocalMediaDir();
            getMediaPresenter().loadLocalFile(dir);
        }

        // The page moves only in two cases: handshake done with isComplete true goes to page 0,
        // and no handshake with isComplete false goes to page 1. In the second case skipTabSelect
        // is set first, because loadLocalFile has already loaded that page. Other combinations
        // leave the page unchanged.
        if (HandshakeContext.isHandshakeFinished() && isComplete) {
            viewPager.setCurrentItem(0);
        } else if (!HandshakeContext.isHandshakeFinished() && !isComplete) {
            skipTabSelect = true;
            viewPager.setCurrentItem(1);
        }
    }

    public BasePresenter getVideoFragment() {
        return localMediaFragment;
    }


    public RelativeLayout getTopBar() {
        return topBar;
    }

    public TabLayout getTabLayout() {
        return categoryTabs;
    }

    public PhotoFragment getPhotoController() {
        return this.photoFragment;
    }

    public BasePresenter getVideoController() {
        return this.localMediaFragment;
    }


    @Override
    public void doTrans() {
        // While a download is running, return asks for confirmation through the exit dialog
        // instead of finishing.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadManager.getInstance().isDownloading()) {
                    exitDialog.showDialog();
                } else {
                    finish();
                }
            }
        });

        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection recolours the tab and notifies the presenter. It then reloads the
                // page unless skipTabSelect is set, and that flag is used up by the first
                // selection that sees it.
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, 0);
                getMediaPresenter().onPageChanged();

                if (skipTabSelect) {
                    skipTabSelect = false;
                } else {
                    getMediaPresenter().loadCurrentPage();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x9_media_tab_unselect), View.INVISIBLE, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering selection mode resets the title to zero, shows the top bar, turns off
                // swiping and resets the select-all text.
                getMediaPresenter().setSelectMode(true, true);
                if (MediaMode.isCamera()) {
                    selectTitle.setText(getString(R.string.album_select_camera_title, "0", "0KB"));
                } else {
                    selectTitle.setText(getString(R.string.album_select_title, "0"));
                }

                topBar.setVisibility(View.VISIBLE);
                viewPager.setScrollble(false);
                setSelectAllText(getString(com.example.album.R.string.media_select_all), selectAllButton);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediaPresenter().setSelectMode(false, true);
                viewPager.setScrollble(true);
                topBar.setVisibility(View.GONE);


            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text is the only record of which action comes next, so
                // select all and deselect all alternate.
                if (selectAllButton.getText().equals(getString(com.example.album.R.string.media_select_all))) {
                    getMediaPresenter().selectAll(true);
                    setSelectAllText(getString(com.example.album.R.string.media_select_all_no), selectAllButton);
                } else {
                    getMediaPresenter().selectAll(false);

                    setSelectAllText(getString(com.example.album.R.string.media_select_all), selectAllButton);
                }
            }
        });
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_media;
    }

    @Override
    public void onStatusChanged() {
        super.onStatusChanged();

        // Reloads and refreshes the photo page only in camera mode.
        if (MediaMode.isCamera()) {
            mediaPresenter.startLoading();
            getPhotoController().refreshView(false);
        }
    }

    @Override
    public void onShareClick() {
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        getMediaPresenter().setSelectMode(false, false);
    }

    public void refreshView() {
        // Hides the select button when the presenter has no items.
        if (mediaPresenter.isEmpty()) {
            selectButton.setVisibility(View.INVISIBLE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        // Sets full screen before the views are found and the pager is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();

        // Creates the media presenter now, so that fields like mediaPresenter are non-null for
        // later direct uses such as onStatusChanged.
        getMediaPresenter();

        // The order of adds fixes the page indices: the photo page is 0 and the local page is 1,
        // which onEditEnabled relies on.
        photoFragment = new PhotoFragment();

        localMediaFragment = new BasePresenter();

        fragments = new LinkedList<>();
        fragments.add(photoFragment);
        fragments.add(localMediaFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(HackyViewPager.OVER_SCROLL_NEVER);
        categoryTabs.setupWithViewPager(viewPager);

        // Each tab gets a custom view with its label. With a handshake, tab 0 gets the selected
        // colour; without one, tab 1 does.
        for (int i = 0; i < categoryTabs.getTabCount(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.x9_tab_view, null);
            if (HandshakeContext.isHandshakeFinished()) {
                if (i == 0) {
                    setTabStyle(view, getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, R.string.x9_media_tab1);
                } else {
                    setTabStyle(view, getResources().getColor(R.color.x9_media_tab_unselect), View.INVISIBLE, R.string.x9_media_tab2);
                }
            } else {
                if (i == 0) {
                    setTabStyle(view, getResources().getColor(R.color.x9_media_tab_unselect), View.VISIBLE, R.string.x9_media_tab1);
                } else {
                    setTabStyle(view, getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, R.string.x9_media_tab2);
                }
            }
            TabLayout.Tab tab = categoryTabs.getTabAt(i);
            // getTabAt can return null, so the custom view is set only on a real tab.
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }


    @Override
    public void onDeleteClick() {
        // Leaves selection mode like onShareClick, with the second argument of setSelectMode
        // false, unlike the cancel button.
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        getMediaPresenter().setSelectMode(false, false);
        LogUtil.info("X9MediaActivity", "deleteFile: ");
    }

    @Override
    public void onCancelClick() {
        // Shows the bar again and re-enters selection mode.
        topBar.setVisibility(View.VISIBLE);
        getMediaPresenter().setSelectMode(true, true);
        LogUtil.info("X9MediaActivity", "enterSelectMode: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pages and the download manager are released after the superclass teardown.
        getVideoController().onRelease();
        getPhotoController().release();
        DownloadManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode; if not in selection mode, a running download brings up
        // the exit dialog. Both cases consume the key; otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (topBar.getVisibility() == View.VISIBLE) {

                getMediaPresenter().setSelectMode(false, true);
                viewPager.setScrollble(true);
                topBar.setVisibility(View.GONE);
                return true;
            } else if (DownloadManager.getInstance().isDownloading()) {
                exitDialog.showDialog();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public MediaPresenter getMediaPresenter() {
        // The presenter is created on first call and the same instance is returned afterwards;
        // initData calls this early so later direct uses of the field find it set.
        if (null == mediaPresenter) {
            mediaPresenter = new MediaPresenter<X9MediaActivity>(this);
        }
        return mediaPresenter;
    }

    public void initExitDialog() {
        // The dialog has no title and two buttons; only the right one finishes the activity, and a
        // touch outside cancels it.
        exitDialog = new DialogManager(this, null, this.getString(R.string.x9_album_exit_tip), this.getString(R.string.ensure), this.getString(R.string.cancel));
        exitDialog.setClickOutIsCancle(true);
        exitDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                X9MediaActivity.this.finish();
            }
        });
    }

    /**
     * The body is empty and the superclass method is not called.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    @Override
    public void onSelectAllClick() {
        refreshView();
    }

    @Override
    public void onSessionEnd(String reason) {
        // The superclass handles the session end first and downloads are released; in camera mode
        // the media is also reset, the top bar hidden and a no-device toast shown.
        super.onSessionEnd(reason);
        DownloadManager.getInstance().release();
        if (MediaMode.isCamera()) {
            mediaPresenter.resetMedia();

            topBar.setVisibility(View.GONE);
            ToastUtil.show(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
        }
    }
}
