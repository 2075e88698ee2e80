/*
 * Shows a grid of locally stored photos or videos, with an empty-state tip and a bottom bar for
 * deleting the selected items. The lifecycle order matters here. onAttach stores the context and
 * the host callback. onCreate registers a local delete broadcast receiver and caches the mode.
 * onCreateView inflates the views, wires the clicks, then builds the adapter and presenter. The
 * presenter is created per mode and becomes both the adapter's listener and the receiver's
 * callback, so selection, deletion and reloads all pass through it. Subclasses supply only the
 * mode and the layout, and onDestroy releases the receiver, the presenter state and the adapter.
 */
package com.briritor.gh2.ui.localmedia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaAdapter;
import com.briritor.gh2.presenter.BaseLocalMediaPresenter;
import com.briritor.gh2.presenter.Gh2LocalPhotoFragmentPresenter;
import com.briritor.gh2.presenter.Gh2LocalVideoFragmentPresenter;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.gh2.widget.AlertDialogHelper;
import com.briritor.gh2.widget.GridDividerDecoration;
import com.briritor.kernel.base.BaseFragment;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

import java.lang.ref.WeakReference;

import app.media.listener.BasePhotoPresenter;
import app.media.listener.EditModeListener;

public abstract class LocalMediaFragment extends BaseFragment implements EditModeListener {

    /**
     * Set in onAttach, and every later use goes through get(). Because of that, onCreate and view
     * setup can only work after attachment.
     */
    protected WeakReference<Context> contextRef;
    protected RecyclerView recyclerView;
    protected MediaAdapter<MediaModel> mediaAdapter;

    /**
     * Non-null only when the host is a Gh2MediaActivity, which is cast to BasePhotoPresenter. It
     * is cleared in onDestroy.
     */
    protected BasePhotoPresenter activityCallback;


    private RelativeLayout noDataLayout;//空页面
    private RelativeLayout hiddenBar;//隐藏条

    private DeleteItemReceiver deleteReceiver;
   protected BaseLocalMediaPresenter presenter;

    /**
     * A copy of isPhotoMode() cached in onCreate. It chooses the empty-state art, the presenter
     * type, and which bottom-bar controls follow the selection.
     */
    private boolean isPhoto;
    private TextView emptyText;
    private ImageView emptyIcon;


    /**
     * Implemented by the subclasses in this package: true for photos, false for videos.
     */
    abstract boolean isPhotoMode();
    abstract int getLayoutId();
    protected RelativeLayout bottomBar;
    protected TextView deleteText;
    protected TextView deleteHint;
    protected ImageButton downloadButton;
    protected TextView downloadText;



    @Override
    public void onAttach(Context context) {
    super.onAttach(context);
        contextRef = new WeakReference<Context>(context);
        if (context instanceof Gh2MediaActivity) {
            activityCallback = (BasePhotoPresenter) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig);
    }

    /**
     * Landscape gets 4 non-compact columns, and every other orientation gets 3 compact columns. A
     * new layout manager is installed each time, then a full rebind lets the items pick up the
     * compact flag. This needs mediaAdapter and recyclerView to exist already.
     */
    private void updateLayoutForOrientation(Configuration newConfig){
        GridLayoutManager manager= null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaAdapter.setCompact(false);
            manager=new SafeGridLayoutManager(contextRef.get(), 4);
        } else {
            mediaAdapter.setCompact(true);
            manager=new SafeGridLayoutManager(contextRef.get(), 3);
        }
        recyclerView.setLayoutManager(manager);
        mediaAdapter.notifyDataSetChanged();
    }





    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteReceiver = new DeleteItemReceiver();
        IntentFilter intentFilter = new IntentFilter("deleteItemAction");
        // Registered against the application context. onDestroy unregisters it through the same
        // application-level LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).registerReceiver(deleteReceiver, intentFilter);
        // This must run after onAttach, because contextRef is read above.
        isPhoto= isPhotoMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(getLayoutId(),null);
        // Views must be looked up before listeners are bound and before setupRecyclerView, which
        // uses the empty-state views and recyclerView.
        initViews(view);
        bindClickListeners();
        activityCallback.onEditEnabled(isPhoto);
        setupRecyclerView();
        return view;
    }



    /**
     * Sets the empty-state art for the mode and starts delete and download disabled. It then
     * builds the adapter, the presenter and the layout manager, in that order, because
     * initPresenter needs the adapter and updateLayoutForOrientation rebinds it.
     */
    protected void setupRecyclerView(){
        if(isPhoto){
            emptyIcon.setBackgroundResource(R.drawable.gh2_media_photo_empty_icon);
            emptyText.setText(R.string.gh2_meidia_photo_empty);
        }else{
            emptyIcon.setBackgroundResource(R.drawable.gh2_media_video_empty_icon);
            emptyText.setText(R.string.gh2_meidia_video_empty);
        }
        setViewEnabled(deleteText, false);
        setViewEnabled(downloadButton, false);
        mediaAdapter = new MediaAdapter<MediaModel>(contextRef.get(),isPhoto,this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Adds transparent 2.5dp gaps between grid cells, converted to pixels for the current
        // screen density.
        GridDividerDecoration decoration = new GridDividerDecoration(contextRef.get(), DensityUtils.dip2px(contextRef.get(), 2.5f), android.R.color.transparent);
        recyclerView.addItemDecoration(decoration);
        recyclerView.getItemAnimator().setChangeDuration(0);
        initPresenter();
        updateLayoutForOrientation(getResources().getConfiguration());

    }

    /**
     * Picks the photo or video presenter to match the mode. Both get the same recyclerView,
     * adapter, host callback and context.
     */
    private void initPresenter(){
        if (isPhoto){
            presenter = new Gh2LocalPhotoFragmentPresenter<MediaModel>(recyclerView,mediaAdapter,activityCallback,contextRef.get());
        } else {
            presenter = new Gh2LocalVideoFragmentPresenter<MediaModel>(recyclerView,mediaAdapter,activityCallback,contextRef.get());
        }
        // Adapter events and delete broadcasts both go to this one presenter instance.
        mediaAdapter.setListener(presenter);
        if(deleteReceiver!=null) deleteReceiver.setCallback(presenter);

    }

    private void bindClickListeners(){
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button listeners below reach this builder to dismiss its dialog.
                AlertDialogHelper.ConfirmDialogBuilder builder = new AlertDialogHelper.ConfirmDialogBuilder(context);
                builder.setTitle(getString(R.string.gh2_delete_file_title));
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons end with hideSystemUi, so the screen goes back to
                        // fullscreen once the dialog closes.
                        builder.getDialog().dismiss();
                        hideSystemUi();
                    }
                });
                builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isPhoto) {
                            // Deletes whatever the presenter currently holds as selected.
                            presenter.deleteSelected();

                        } else {
                            presenter.deleteSelected();

                        }
                        hideSystemUi();
                    }
                });
                builder.create(false).show();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download is not handled for local media.
            }
        });
    }


    @Override
    public void onDestroy() {
        // Teardown runs in a fixed order: drop the host callback, clear the presenter state,
        // unregister the receiver if the context is still reachable, then release the adapter. The
        // presenter and adapter steps are null-guarded because those objects exist only if
        // onCreateView ran.
        super.onDestroy();
        activityCallback=null;
        if(presenter!=null) presenter.clearState();
        if (contextRef.get() != null && deleteReceiver != null) {
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).unregisterReceiver(deleteReceiver);
        }
        if(mediaAdapter!=null){
            mediaAdapter.release();
        }
    }


    /**
     * A grid layout manager that catches IndexOutOfBoundsException during child layout. It prints
     * the stack trace and abandons that layout pass instead of letting the exception propagate.
     */
    class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            try {
                super.onLayoutChildren(recycler, state);
            } catch (java.lang.IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }















    /**
     * The list counts as empty when no presenter exists, or when the presenter reports itself empty.
     */
    public boolean isEmpty(){
        if(presenter==null) return true;
        return presenter.isEmpty();
    }

    /**
     * Reloads the adapter data first, then the presenter. Nothing happens before setupRecyclerView
     * has created the adapter.
     */
    public void notifyDataChanged(){
        if(mediaAdapter!=null){
            mediaAdapter.reloadData();
            if(presenter!=null) presenter.reload();
        }

    }


    /**
     * This and selectAll require the presenter.
     */
    public void deselectAll(){
       presenter.deselectAll();
    }

    public void selectAll(){
       presenter.selectAll();
    }

    /**
     * The edit mode is pushed to the presenter only when applyToPresenter is true.
     */
    public void updateState(boolean editMode,boolean applyToPresenter){
        setBottomBarVisible(editMode);
        if(applyToPresenter){
            presenter.setEditMode(editMode);
        }

    }



    public void hideSystemUi() {
        // On API 12 to 18 this passes View.GONE as the visibility flags. From API 19 on it hides
        // the status and navigation bars in sticky immersive mode, where a swipe shows them only
        // briefly. Below API 12 nothing changes. It needs an attached activity.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion > 11 && sdkVersion < 19) {
            View view = getActivity().getWindow().getDecorView();
            view.setSystemUiVisibility(View.GONE);
        } else if (sdkVersion >= 19) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    void initViews(View view) {

        noDataLayout = (RelativeLayout) view.findViewById(R.id.x9_media_no_data_tip);
        emptyText=(TextView) view.findViewById(R.id.media_empty_tv);
        emptyIcon=(ImageView)view.findViewById(R.id.media_empty_iv);
        deleteText= (TextView) view.findViewById(R.id.tv_bottom_delete);
        downloadButton=(ImageButton)view.findViewById(R.id.ibtn_download);
        deleteHint= (TextView) view.findViewById(R.id.tv_bottom_delete);
        downloadText= (TextView) view.findViewById(R.id.tv_bottom_download);
        bottomBar= (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        recyclerView= (RecyclerView) view.findViewById(R.id.recycleview);
        RelativeLayout rl_init_load= (RelativeLayout) view.findViewById(R.id.rl_download);
        hiddenBar= (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
        // The bar starts hidden, and setBottomBarVisible shows it again in edit mode.
        hiddenBar.setVisibility(View.GONE);
        // Applies the custom font to the bottom-bar labels, using the attached context's assets.
        FontUtils.applyFont(contextRef.get().getAssets(),deleteText,deleteHint,downloadText);
    }





    /**
     * With zero items selected the delete controls are disabled, otherwise they are enabled. Photo
     * mode also toggles the download button and label, while video mode leaves them alone. For
     * example, 3 selected videos enable only deleteText and deleteHint.
     */
    public void updateDeleteButtons(int selectedCount) {
        if (selectedCount == 0) {
            if (isPhoto) {
                setViewEnabled(deleteText, false);
                setViewEnabled(deleteHint, false);
                setViewEnabled(downloadButton, false);
                setViewEnabled(downloadText, false);

            } else {
                setViewEnabled(deleteText, false);
                setViewEnabled(deleteHint, false);

            }
        } else {
            if (isPhoto) {

                setViewEnabled(deleteText, true);
                setViewEnabled(deleteHint, true);
                setViewEnabled(downloadButton, true);
                setViewEnabled(downloadText, true);
            } else {


                setViewEnabled(deleteText, true);
                setViewEnabled(deleteHint, true);
            }
        }
    }
    /**
     * Views are compared by id, not by reference. A view whose id equals deleteText's id stays
     * fully opaque, and deleteText's top drawable is swapped between the normal image and the
     * selector image. Any other view fades to alpha 0.3 when disabled.
     */
    protected void setViewEnabled(View view, boolean enabeld) {
        view.setEnabled(enabeld);
        if (view.getId() == deleteText.getId()) {
            view.setAlpha(1.0f);
            if (!enabeld) {
                deleteText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.album_btn_del_media_nomal_two), null, null);
            } else {
                deleteText.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.album_btn_delete_selector), null, null);
            }
        } else {
            view.setAlpha(enabeld ? 1.0f : 0.3f);
        }
    }



    public void setBottomBarVisible(boolean visible) {
        if (visible) {

            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyChanged(boolean dataEmpty) {//空回调
        // Empty-state callbacks that arrive before the views are inflated are ignored.
        if(noDataLayout==null) return;
        if (dataEmpty) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaItemClick(MediaModel model){
    }


}
