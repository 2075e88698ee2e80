/*
 * Full-screen pager over a list of LabelInfo items passed in the intent, starting at a given
 * position. Page changes update the name text, and a tap toggles the top and bottom bars together.
 * Delete asks for confirmation, then removes the file and its thumbnail, broadcasts the matching
 * MediaModel from SelectionManager, returns result 1 and finishes. The play callback opens
 * PreviewActivity with the current label as the video URL, and share only shows a toast.
 */
package com.briritor.gh2.ui.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.PhotoPagerAdapter;
import com.briritor.gh2.base.HostActivity;
import com.briritor.gh2.model.LabelInfo;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.gh2.widget.AlertDialogHelper;
import com.briritor.kernel.utils.FontUtils;

import app.media.data.SelectionManager;

import java.io.File;
import java.util.List;

public class ShowPhotoActivity extends HostActivity
        implements ViewPager.OnPageChangeListener, PhotoPagerAdapter.PhotoPagerListener,
        View.OnClickListener
{
    private HackyViewPager photoViewPager;
    private PhotoPagerAdapter adapter;
    private List<LabelInfo> photoList;
    /**
     * Starting page read from the intent; it is not updated as the user swipes.
     */
    private int position;
    private RelativeLayout bottomBar;
    private ImageView deleteButton;
    private ImageView shareButton;


    private LinearLayout topBar;
    private TextView nameText;
    private ImageButton backButton;

    /**
     * Returns false without touching the thumbnail when the main file is missing. Otherwise, if no
     * thumbnail exists, it returns the main delete result; if a thumbnail exists, it returns the
     * thumbnail's delete result.
     */
    public static boolean deleteMediaFiles(String paramString, Context context, int count)
    {
        File file = new File(paramString);
        boolean delete;
        if (!file.exists())
        {
            return false;
        }

        delete = file.delete();
        // Only a whole "/<Image>/" path segment is replaced with "/<Thumbnail>/". When count is 0
        // the extension also changes, so "/x/<Image>/v.mp4" becomes "/x/<Thumbnail>/v.jpg".
        String thumbFilePath = count == 0 ? paramString.replace("/" + context.getString(R.string.Image) + "/", "/" + context.getString(R.string.Thumbnail) + "/").replace(".mp4", ".jpg") : paramString.replace("/" + context.getString(R.string.Image) + "/", "/" + context.getString(R.string.Thumbnail) + "/").replace(".jpg", ".jpg");
        File thumbFile = new File(thumbFilePath);
        if (!thumbFile.exists())
        {
            return delete;
        }
        return thumbFile.delete();
    }

    private int getCurrentItemIndex()
    {
        return this.photoViewPager.getCurrentItem();
    }

    private String getCurrentFileName()
    {
        String str = this.photoList.get(getCurrentItemIndex()).getLabel();
        return str.substring(1 + str.lastIndexOf("/"));
    }

    /**
     * Must run before any view field is used; initData calls it ahead of reading the extras.
     */
    private void initViews()
    {
        this.photoViewPager = ((HackyViewPager) findViewById(R.id.photo_viewpager));
        this.bottomBar = ((RelativeLayout) findViewById(R.id.media_select_bottom_rl));
        this.topBar = ((LinearLayout) findViewById(R.id.shoto_top_tab_ll));
        this.deleteButton = ((ImageView) findViewById(R.id.bottom_delete_ibtn));
        this.shareButton = ((ImageView) findViewById(R.id.bottom_share_ibtn));
        this.nameText = ((TextView) findViewById(R.id.photo_name_tv));
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.bottom_share_ll);
        this.backButton = ((ImageButton) findViewById(R.id.media_back_btn));
    }

    private boolean isTopBarVisible()
    {
        return topBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the pager position at call time, so it must run before finish and while the
     * SelectionManager list still lines up with photoList.
     */
    private void sendDeleteBroadcast()
    {
        MediaModel mediaModel;
        // Picks the video list when count is 0 (the pages with a play button) and the photo list
        // otherwise. It then indexes that list by the pager position, so the list must line up
        // with photoList.
        if (photoList.get(getCurrentItemIndex()).getCount() == 0)
            mediaModel = (MediaModel) SelectionManager.getInstance().getRemoteModelNoHeadList().get(photoViewPager.getCurrentItem());
        else
            mediaModel = (MediaModel) SelectionManager.getInstance().getLocalModelNoHeadList().get(photoViewPager.getCurrentItem());
        // Uses the same action and extra key as MediaDetailAdapter's delete broadcast, so one
        // receiver handles both screens.
        Intent localIntent = new Intent();
        Bundle localBundle = new Bundle();
        localBundle.putSerializable("deleteItem", mediaModel);
        localIntent.putExtras(localBundle);
        localIntent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
    }

    private void setBottomBarVisible(boolean bool)
    {
        bottomBar.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    private void setDeleteEnabled(boolean bool)
    {
    }

    private void updateBarsForPosition(int paramInt)
    {
        // Positions outside photoList are ignored, which covers an intent position past the end of
        // the list.
        if ((paramInt < 0) || (paramInt >= photoList.size()))
            return;
        if (photoList.get(paramInt).getCount() == 0)
        {
            setDeleteEnabled(false);
            return;
        }
        setDeleteEnabled(true);
    }

    private void setTopBarVisible(boolean bool)
    {
        topBar.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentViewLayoutID()
    {
        return R.layout.activity_show_photo;
    }

    @Override
    public void initData()
    {
        // Adds the translucent status bar flag and keeps the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setFullScreen();
        initViews();

        // The intent must carry extras: getExtras() is dereferenced directly, and the Serializable
        // is cast to List without a check.
        this.photoList = ((List) getIntent().getExtras().getSerializable("photo_media_info"));
        this.position = getIntent().getExtras().getInt("photo_position");

        this.adapter = new PhotoPagerAdapter(this, this.photoList);

        updateBarsForPosition(this.position);
        this.deleteButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.bottomBar.setVisibility(View.VISIBLE);
        // The adapter has to be attached before setCurrentItem, or the start position has no pages
        // to select.
        this.photoViewPager.setAdapter(this.adapter);
        this.photoViewPager.setOnPageChangeListener(this);
        this.photoViewPager.setCurrentItem(this.position);
        this.adapter.setListener(this);
        // Set explicitly from the pager's current item instead of relying on onPageSelected for
        // the first page.
        this.nameText.setText(getCurrentFileName());
        this.backButton.setOnClickListener(this);

        FontUtils.applyFont(getAssets(), getWindow().getDecorView());
    }

    @Override
    public void initView()
    {

    }

    @Override
    public void onPageScrollStateChanged(int paramInt)
    {
    }

    @Override
    public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
    {
    }

    @Override
    public void onPageSelected(int paramInt)
    {
        // Reads the pager's current item rather than the callback argument; both name the selected
        // page.
        this.nameText.setText(getCurrentFileName());
        updateBarsForPosition(getCurrentItemIndex());
    }

    @Override
    public void onPhotoTap(View paramView, float paramFloat1, float paramFloat2)
    {
        // The top bar's visibility decides both bars, so they always toggle together.
        if (isTopBarVisible())
        {
            setTopBarVisible(false);
            setBottomBarVisible(false);
            return;
        }
        setTopBarVisible(true);
        setBottomBarVisible(true);
    }

    @Override
    public void onPlayClick(View paramView)
    {
        Intent localIntent = new Intent(this, PreviewActivity.class);
        localIntent.putExtra("video_url", this.photoList.get(getCurrentItemIndex()).getLabel());
        startActivity(localIntent);
    }

    @Override
    public void onClick(View paramView)
    {

        if (paramView.getId() == R.id.bottom_share_ibtn)
        {
            // Share shows a long toast instead of sharing anything.
            Toast.makeText(this, "此功能暂时没有激活,需要先确定应用名称", Toast.LENGTH_LONG).show();
        }

        else if (paramView.getId() == R.id.bottom_delete_ibtn)
        {
            AlertDialogHelper.ConfirmDialogBuilder localConfirmDialogBuilder = new AlertDialogHelper.ConfirmDialogBuilder(this);
            localConfirmDialogBuilder.setTitle(getString(R.string.gh2_delete_file_title));
            localConfirmDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                    setFullScreen();
                }
            });
            localConfirmDialogBuilder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                    setFullScreen();
                    // The index is read when the user confirms, so the page shown at that moment
                    // is the one deleted.
                    String str = photoList.get(getCurrentItemIndex()).getLabel().replace("file://", "");
                    // The delete result is ignored; the broadcast, result and finish happen
                    // whether or not a file was removed.
                    deleteMediaFiles(str, ShowPhotoActivity.this, photoList.get(getCurrentItemIndex()).getCount());

                    sendDeleteBroadcast();
                    // Result code 1 tells the caller a deletion took place, whereas the back
                    // button finishes without setting a result.
                    setResult(1);
                    finish();

                }
            });
            localConfirmDialogBuilder.create(false).show();
            return;
        }
        else if (paramView.getId() == R.id.play_btn)
        {
        }
        else if (paramView.getId() == R.id.media_back_btn)
        {
            finish();
        }
    }
}
