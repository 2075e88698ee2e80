/*
 * Pages through single media items full screen, as photos or videos depending on the isPhoto
 * intent extra. A MediaDetailAdapter, held as presenter, drives names, the current item, deletion,
 * playback and closing. A MediaPagerAdapter built on it feeds the pager. The public getters hand
 * this screen's views to other classes. Page changes, the delete dialog and the play button all
 * route to the presenter.
 */
package com.briritor.gh2.ui.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDetailDownloadStateView;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaPagerAdapter;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.widget.AlertDialogHelper;
import com.briritor.kernel.utils.FontUtils;

public class Gh2MediaDetailActivity extends HostFragmentActivity {

    private HackyViewPager viewPager;
    /**
     * Built in initData with the inverse of isPhoto; the pager adapter wraps it.
     */
    private MediaDetailAdapter presenter;
    private Button playMaxButton;
    private TextView photoNameText;
    private ImageButton backButton;
    private Context context;
    private MediaPagerAdapter adapter;
    TextView deleteButton;
    private RelativeLayout bottomLayout;
    private LinearLayout topTabLayout;
    private int selectPosition;
    private boolean isPhoto;

    public Button getPlayMaxButton() {
        return playMaxButton;
    }

    public LinearLayout getTopTabLayout() {
        return topTabLayout;
    }

    public MediaPagerAdapter getAdapter() {
        return adapter;
    }

    public TextView getPhotoNameText() {
        return photoNameText;
    }

    public RelativeLayout getBottomLayout() {
        return bottomLayout;
    }

    /**
     * Shows or hides the top tabs, bottom bar, back button and name together. INVISIBLE keeps
     * their layout space, so the media does not shift.
     */
    public void setControlsVisible(boolean visible) {
        topTabLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        photoNameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void doTrans() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens a delete confirmation that cannot be cancelled, so only its two buttons close it.
        // Both buttons restore full screen afterwards.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialogHelper.ConfirmDialogBuilder builder = new AlertDialogHelper.ConfirmDialogBuilder(context);
                builder.setTitle(getString(R.string.album_dialog_delete_title));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        builder.create().dismiss();
                        setFullScreen();
                    }
                });
                builder.setPositiveButton(getString(R.string.media_delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deletes the item at the pager's current index at the moment of
                        // confirmation.
                        presenter.deleteItem(viewPager.getCurrentItem());
                        setFullScreen();
                    }
                });
                builder.setCancelable(false).show();

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change tells the presenter which item is now shown.
                presenter.updateItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        playMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.playVideo();
            }
        });

    }

    /**
     * Reports the top tab bar's visibility, the same flag setControlsVisible switches.
     */
    public boolean isTopTabVisible() {
        return topTabLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.gh2_activity_media_detial;
    }

    @Override
    public void initData() {
        context = this;
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl);
        topTabLayout = (LinearLayout) findViewById(R.id.shoto_top_tab_ll);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        deleteButton = (TextView) findViewById(R.id.tv_bottom_delete);
        playMaxButton = (Button) findViewById(R.id.btn_play_max);
        MediaDetailDownloadStateView downloadStateView = (MediaDetailDownloadStateView) findViewById(R.id.download_state_view);
        photoNameText = (TextView) findViewById(R.id.photo_name_tv);
        RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        bottomLayout = (RelativeLayout) findViewById(R.id.media_select_bottom_rl);
        FontUtils.applyFont(getAssets(), photoNameText);
        // The delete button starts fully opaque and enabled.
        deleteButton.setAlpha(1.0f);
        deleteButton.setEnabled(true);

        Intent intent = getIntent();
        // The index defaults to 0 when the extra is missing, and a negative value is clamped to 0.
        if (intent != null) selectPosition = intent.getIntExtra("selectPosition", 0);
        if (selectPosition < 0) selectPosition = 0;
        isPhoto = intent.getBooleanExtra("isPhoto", true);
        // The presenter gets !isPhoto and the pager adapter gets isPhoto. A missing extra means
        // photo.
        presenter = new MediaDetailAdapter<>(this, viewPager, !isPhoto);
        adapter = new MediaPagerAdapter(presenter, isPhoto);
        // Photos open with the controls hidden; videos keep them showing.
        if (isPhoto) setControlsVisible(false);
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(adapter);
        // Only an index inside the item count is applied. Example: selectPosition 5 with 3 items
        // leaves the pager on page 0 and skips the name and item updates. Otherwise the name is
        // set before the page, and the item update after it.
        if (selectPosition < adapter.getCount()) {
            presenter.updateName(selectPosition);
            viewPager.setCurrentItem(selectPosition);
            presenter.updateItem(selectPosition);
        }
        getSupportFragmentManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen();
    }

    /**
     * After the base handling, the presenter checks whether the screen should close.
     */
    @Override
    public void onFileChanged(String perFileName) {
        super.onFileChanged(perFileName);
        presenter.checkAndFinish();
    }

    /**
     * Instead of coloring a status bar, this screen hides it with the full-screen flag.
     */
    @Override
    protected void setStatusBarColor() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


}
