/*
 * Shared base for the album's two media grid pages. A subclass says whether it shows camera or
 * local media, and that flag picks the presenter, the adapter's mode and whether the download
 * controls appear. Setup runs in a fixed order: onAttach keeps a weak context and the host
 * activity as listener, and onCreate registers the delete receiver and reads the flag.
 * onCreateView then binds views, builds the grid and adapter, creates the presenter, wires the
 * buttons and reports the mode to the listener. Later calls from the album screen are forwarded to
 * the presenter, and onDestroy releases the presenter, the receiver and the adapter.
 */
package com.briritor.x9.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.widget.GridDividerDecoration;
import com.briritor.kernel.base.BaseKernelFragment;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.presenter.BaseFragmentPresenter;
import com.briritor.x9.presenter.X9CameraFragmentPrensenter;
import com.briritor.x9.presenter.X9LocalFragmentPresenter;
import com.briritor.x9.ui.activity.X9MediaActivity;
import app.media.listener.BasePhotoPresenter;
import app.media.listener.EditModeListener;

import java.lang.ref.WeakReference;

public abstract class BaseMediaFragment extends BaseKernelFragment implements EditModeListener {
    protected RecyclerView recyclerView;
    protected MediaGridAdapter<MediaModel> mediaAdapter;
    /**
     * Set in onAttach. It is a weak reference, so every use goes through get().
     */
    protected WeakReference<Context> contextRef;
    protected BaseFragmentPresenter presenter;
    /**
     * Holds the host activity when it is an X9MediaActivity and is null otherwise. onCreateView
     * calls it without a check, so the page must be attached to that activity.
     */
    protected BasePhotoPresenter listener;
    protected RelativeLayout bottomBar;
    private DeleteItemReceiver deleteReceiver;
    private RelativeLayout noDataTip;
    protected ImageButton deleteButton;
    protected ImageButton downloadButton;
    protected TextView deleteText;
    protected TextView downloadText;
    private RelativeLayout downloadLayout;
    private RelativeLayout hiddenBottomBar;
    /**
     * Fixed in onCreate from usesCameraPresenter. Every later step branches on it, so it must be
     * read before onCreateView runs.
     */
    private boolean cameraMode;
    private ProgressBar loadingBar;
    protected DialogManager dialogManager;

    /**
     * Runs last in initRecyclerView because it needs the grid, adapter, listener and context. The
     * new presenter also becomes the adapter's bind callback and the handler for delete
     * broadcasts.
     */
    private void createPresenter() {
        if (cameraMode) {
            presenter = new X9CameraFragmentPrensenter<>(recyclerView, mediaAdapter, listener, contextRef.get());
        } else {
            presenter = new X9LocalFragmentPresenter<>(recyclerView, mediaAdapter, listener, contextRef.get());

        }
        mediaAdapter.setBindCallback(presenter);
        // The receiver is created in onCreate, before any view exists, so it is normally present
        // here.
        if (deleteReceiver != null) {
            deleteReceiver.setCallback(presenter);
        }
    }

    private void setupListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap and kept in dialogManager so CameraFragment
                // can dismiss it later.
                dialogManager = new DialogManager(context, null, context.getString(R.string.album_dialog_delete_title), context.getString(R.string.media_delete), context.getString(R.string.media_cancel));
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int position) {
                        // Deleting camera media needs a finished handshake. Without one the user
                        // gets a toast and nothing is deleted.
                        if (cameraMode) {
                            if (!HandshakeContext.isHandshakeFinished()) {
                                ToastUtil.show(context, R.string.x9_no_device, Toast.LENGTH_LONG);
                                return;
                            }
                            presenter.deleteRemoteMedia();
                        } else
                            presenter.deleteLocalMedia();
                    }

                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface dialog, int position) {

                    }
                });
                dialogManager.showDialog();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download does nothing until the presenter exists and at least one item is
                // selected.
                if (presenter != null && presenter.getSelectedCount() > 0) {
                    presenter.downloadSelected();
                }
            }
        });

    }

    protected void initRecyclerView() {
        // Both buttons start disabled because nothing is selected yet; updateBottomButtons enables
        // them later.
        setViewEnabled(deleteButton, false);
        setViewEnabled(downloadButton, false);
        // The adapter's flag is the inverse of cameraMode, so it is true for the local page.
        mediaAdapter = new MediaGridAdapter<>(contextRef.get(), !cameraMode, this);
        if (contextRef.get() != null) {
            // Four columns. The layout manager is set only while the context can still be reached.
            GridLayoutManager gridLayoutManager = new SafeGridLayoutManager(contextRef.get(), 4);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        // The cast relies on the grid's default item animator. Turning off change animations and
        // setting the change duration to 0 stops rebound cells from animating.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridDividerDecoration goodsItemDecoration = new GridDividerDecoration(contextRef.get(), DensityUtils.dip2px(contextRef.get(), 2.5f), android.R.color.transparent);
        recyclerView.addItemDecoration(goodsItemDecoration);
        recyclerView.getItemAnimator().setChangeDuration(0);
        createPresenter();
    }

    /**
     * whether this fragment shows the camera's media ({@link CameraFragment}) or local media ({@link LocalMediaFragment})
     */
    abstract boolean usesCameraPresenter();

    /**
     * layout id of the media page
     */
    abstract int getMediaLayoutId();

    /**
     * bottomBar and hiddenBottomBar look up the same id, so hiding hiddenBottomBar hides the
     * bottom bar until setBottomBarVisible shows it.
     */
    void bindViews(View view) {
        this.loadingBar = view.findViewById(R.id.loading);
        this.noDataTip = view.findViewById(R.id.x9_media_no_data_tip);
        deleteButton = view.findViewById(R.id.ibtn_delete);
        downloadButton = view.findViewById(R.id.ibtn_download);
        deleteText = view.findViewById(R.id.tv_bottom_delete);
        downloadText = view.findViewById(R.id.tv_bottom_download);
        bottomBar = view.findViewById(R.id.rl_bottom_bar);
        recyclerView = view.findViewById(R.id.recycleview);
        downloadLayout = view.findViewById(R.id.rl_download);
        hiddenBottomBar = view.findViewById(R.id.rl_bottom_bar);
        // Only the camera page offers downloads.
        if (!cameraMode) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
        }
        hiddenBottomBar.setVisibility(View.GONE);
        FontUtils.applyFont(contextRef.get().getAssets(), deleteButton, deleteText, downloadText);

    }

    @Override
    public int getLayoutId() {
        // onCreateView below inflates getMediaLayoutId itself and never calls the base version, so
        // this id is not used there.
        return 0;
    }

    public boolean hasSelectedItems() {
        if (presenter == null)
            return false;
        return presenter.hasSelectedItems();
    }

    /**
     * The presenter is told only after the adapter reloads, and neither step runs before the
     * adapter exists.
     */
    public void resetAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.reloadData();
            if (presenter != null) {
                presenter.onDataReset();
            }
        }
    }

    /**
     * update the bottom buttons state for the number of selected media
     */

    public void updateBottomButtons(int count) {
        // With no selection the buttons are disabled; otherwise they are enabled. The camera page
        // toggles delete and download, the local page only delete. For example, 3 selected items
        // on the camera page enable all four views.
        if (count == 0) {
            if (cameraMode) {
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteText, false);
                setViewEnabled(downloadButton, false);
                setViewEnabled(downloadText, false);
            } else {
                setViewEnabled(deleteButton, false);
                setViewEnabled(deleteText, false);
            }
        } else {
            if (cameraMode) {
                setViewEnabled(deleteButton, true);
                setViewEnabled(deleteText, true);
                setViewEnabled(downloadButton, true);
                setViewEnabled(downloadText, true);
            } else {
                setViewEnabled(deleteButton, true);
                setViewEnabled(deleteText, true);
            }
        }
    }

    protected void setViewEnabled(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
        // Disabled views are also dimmed to 30% alpha so their state is visible.
        view.setAlpha(isEnabled ? 1f : 0.3f);

    }

    public void setBottomBarVisible(boolean isEditModel) {
        if (isEditModel) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

    }

    public void setLoadingVisible(boolean isLoading) {
        if (loadingBar == null)
            return;
        loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onEmptyChanged(boolean empty) {
        if (noDataTip == null)
            return;
        if (empty) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }


    @Override
    public void onMediaItemClick(MediaModel baseMedia) {
        presenter.onItemClick(baseMedia);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        if (context instanceof X9MediaActivity) {
            listener = (BasePhotoPresenter) context;
        }
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteReceiver = new DeleteItemReceiver();
        IntentFilter itemFilter = new IntentFilter("deleteItemAction");
        // Registered on the application context for the "deleteItemAction" broadcast and
        // unregistered in onDestroy. contextRef must already have been set by onAttach.
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).registerReceiver(deleteReceiver, itemFilter);
        cameraMode = usesCameraPresenter();

    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getMediaLayoutId(), null);
        bindViews(view);
        initRecyclerView();
        setupListeners();
        listener.onEditEnabled(cameraMode);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        if (presenter != null) {
            presenter.release();
        }
        // The receiver can be unregistered only while the weak context still resolves.
        if (contextRef.get() != null && deleteReceiver != null) {
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext()).unregisterReceiver(deleteReceiver);
        }
        if (mediaAdapter != null) {
            mediaAdapter.release();
        }
    }

    public void startPresenter() {
        // The presenter exists only after onCreateView, so these calls must not come earlier.
        presenter.start();
    }

    public void stopPresenter() {
        presenter.stop();
    }


    public void updateBottomBarState(boolean isEditModel, boolean isRefresh) {
        setBottomBarVisible(isEditModel);
        // The bar follows isEditModel every time, but the presenter's edit mode changes only when
        // isRefresh is true.
        if (isRefresh)
            presenter.setEditMode(isEditModel);

    }

    /* The album screen drives both of its pages through these. */
    public void showNoData(boolean noData) {
        onEmptyChanged(noData);
    }

    public void showLoading(boolean loading) {
        setLoadingVisible(loading);
    }

    public boolean isNoData() {
        // Counts as empty before the presenter exists.
        return presenter == null || presenter.isEmpty();
    }

    public void updateSelectState(boolean editMode, boolean refresh) {
        updateBottomBarState(editMode, refresh);
    }

    /** Marks every file. */
    public void startPlaying() {
        presenter.selectAll();
    }

    /** Unmarks every file. */
    public void stopPlaying() {
        presenter.deselectAll();
    }

    public void refreshView(boolean refresh) {
        resetAdapter();
    }

    /** The marked count decides which of the page's buttons can be pressed. */
    public void scrollToPage(int selectedCount) {
        updateBottomButtons(selectedCount);
    }

    /**
     * A GridLayoutManager that catches an IndexOutOfBoundsException from a layout pass and prints
     * it, instead of letting it propagate out of the layout.
     */
    class SafeGridLayoutManager extends GridLayoutManager {

        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
