/*
 * Hosts the media grid fragment and a top bar for choosing items, and hands every selection action
 * to a MediaActivityPresenter. initData looks up the views, attaches the fragment, builds the
 * presenter and can open a file passed in the intent. doTrans then wires the buttons, so it needs
 * initData to have run first. The presenter calls back through the BasePhotoPresenter methods to
 * show or hide the selection bar and to update the selected count. onDestroy releases the
 * presenter.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.album.R;
import com.briritor.album.ui.fragment.MediaFragment;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.FontUtils;

import app.media.listener.BasePhotoPresenter;
import app.media.ui.MediaActivityPresenter;

public class MediaActivity extends BaseActivity implements BasePhotoPresenter {
    private MediaFragment mediaFragment;
    private ProgressBar loadingBar;
    private MediaActivityPresenter presenter;
    private ImageButton backBtn;

    private TextView selectCountText;
    private RelativeLayout selectTopLayout;
    private Button selectAllBtn;
    private Button cancelBtn;
    private Button mediaSelectBtn;

    public MediaFragment getMediaFragment() {
        return mediaFragment;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.album_activity_main;
    }


    @Override
    public void initData() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        backBtn = (ImageButton) findViewById(R.id.media_back_btn);
        selectCountText = (TextView) findViewById(R.id.select_n_tv);
        RelativeLayout headView = (RelativeLayout) findViewById(R.id.head_direction);
        selectTopLayout = (RelativeLayout) findViewById(R.id.media_select_top_rl);
        selectAllBtn = (Button) findViewById(R.id.all_select_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        mediaSelectBtn = (Button) findViewById(R.id.media_select_btn);
        ImageButton backButton = (ImageButton) findViewById(R.id.media_back_btn);
        RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.view_group);

        FontUtils.applyFont(getAssets(), mediaSelectBtn, selectAllBtn, cancelBtn, selectCountText);
        //创建fragment
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is re-created, the fragment manager may already hold the fragment in
        // this container, so a new one is added only when none is found; otherwise the grid would
        // be added twice.
        mediaFragment = (MediaFragment) fm.findFragmentById(R.id.media_fragment);
        if (mediaFragment == null) {
            mediaFragment = MediaFragment.newInstance();
            // This commit does not throw if the activity state has already been saved, but the add
            // can then be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.media_fragment, mediaFragment).commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        String mediaPath = null;
        if (intent != null) {
            mediaPath = intent.getStringExtra("mediaPath");
        }
        presenter = new MediaActivityPresenter<>(this);
        // isEmpty is true for both a null and an empty extra, so showSavedFile runs only when a
        // real path was passed.
        if (!TextUtils.isEmpty(mediaPath)) {
            presenter.showSavedFile(mediaPath);
        }
    }

    @Override
    public void doTrans() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Entering selection mode shows the top bar here, before the presenter is told to switch
        // the bottom bar.
        mediaSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTopLayout.setVisibility(View.VISIBLE);
                // The second argument is true for user taps here and in the cancel button, and
                // false when the mode change comes back from the presenter in onCancelClick and
                // onDeleteClick.
                presenter.updateBottomBar(true, true);
            }
        });

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label holds the toggle state. If it reads the select-all
                // string, every item is selected and the label changes to the deselect string, so
                // the next tap deselects every item and restores the label.
                if (selectAllBtn.getText().equals(getString(R.string.media_select_all))) {
                    presenter.setAllSelected(true);
                    setButtonText(getString(R.string.media_select_all_no), selectAllBtn);
                } else {
                    presenter.setAllSelected(false);
                    setButtonText(getString(R.string.media_select_all), selectAllBtn);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTopLayout.setVisibility(View.GONE);
                presenter.updateBottomBar(false, true);
            }
        });

    }


    @Override
    protected void setStatusBarColor() {
    }

    /**
     * The presenter calls this after a delete to leave selection mode, so the top bar is hidden to
     * match.
     */
    @Override
    public void onDeleteClick() {
        //隐藏顶部选择布局
        selectTopLayout.setVisibility(View.GONE);
        presenter.updateBottomBar(false, false);

    }

    /**
     * The presenter calls this to bring selection mode back, so the top bar is shown again.
     */
    @Override
    public void onCancelClick() {
        //显示顶部选择布局
        selectTopLayout.setVisibility(View.VISIBLE);
        presenter.updateBottomBar(true, false);
    }

    @Override
    public void onEditClick() {

    }

    @Override
    public void onCountChanged(int currentCount, long size) {
        // Only the count is shown; the size argument is ignored.
        updateSelectCount(selectCountText, currentCount, R.string.media_select_n_item);
    }

    @Override
    public void onShareClick() {

    }

    @Override
    public void onSelectAllChanged(boolean selectedAll) {

    }

    @Override
    public void onEditEnabled(boolean editMode) {

    }

    @Override
    public void onSelectAllClick() {

    }

    private void setButtonText(String text, Button button) {
        button.setText(text);
    }

    private void updateSelectCount(TextView selectCountText, int currentCount, int formatRes) {
        // The resource string is used as a format with one integer slot. For example, a template
        // of "%d selected" with a count of 3 gives "3 selected".
        selectCountText.setText(String.format(getString(formatRes), currentCount));
    }


    @Override
    protected void onDestroy() {
        // The presenter is created in initData, so this assumes initData has run. It is released
        // before the base class finishes destroying the activity.
        presenter.release();
        super.onDestroy();

    }
}
