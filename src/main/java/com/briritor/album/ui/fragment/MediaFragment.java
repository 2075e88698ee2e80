package com.briritor.album.ui.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.entity.MediaModel;
import com.example.album.R;

import app.album.ui.AlbumAdapter;
import app.media.listener.BasePhotoPresenter;
import app.media.listener.EditModeListener;
import app.media.ui.MediaGridAdapter;

/**
 * The album library's grid: the media of the folder the album screen was given, by day, four to a
 * row, with the empty state and, in select mode, the delete bar. Items deleted on the detail
 * screen leave it through the "deleteItemAction" broadcast.
 */
public class MediaFragment extends Fragment implements EditModeListener {
    private AlbumAdapter<MediaModel> albumAdapter;
    private MediaGridAdapter<MediaModel> gridAdapter;
    private DeleteItemReceiver deleteReceiver;
    private View emptyView;
    private View bottomBar;

    public static MediaFragment newInstance() {
        return new MediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment_media, container, false);
        emptyView = view.findViewById(R.id.x9_media_no_data_tip);
        bottomBar = view.findViewById(R.id.rl_bottom_bar);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        // Four columns: date and head rows are laid out by the adapters over this grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        albumAdapter = new AlbumAdapter<>(getActivity(), this);
        // The hosting activity must implement BasePhotoPresenter; with any other host this cast
        // throws.
        gridAdapter = new MediaGridAdapter<>(recyclerView, albumAdapter, (BasePhotoPresenter) getActivity(), getActivity());
        albumAdapter.setBinder(gridAdapter);
        recyclerView.setAdapter(albumAdapter);
        view.findViewById(R.id.ibtn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridAdapter.deleteSelected();
            }
        });
        deleteReceiver = new DeleteItemReceiver();
        deleteReceiver.setCallback(gridAdapter);
        // Registered with the application context and paired with the unregister in onDestroyView,
        // so each new view registers its own receiver and leaves no old one behind.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(deleteReceiver,
                new IntentFilter("deleteItemAction"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Placed before super, while getActivity still returns the host.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(deleteReceiver);
        super.onDestroyView();
    }

    /** The grid re-reads the album's lists after a load. */
    public void refreshData() {
        gridAdapter.reload();
        albumAdapter.reload();
    }

    /**
     * Shows the delete bar in select mode. When the change starts here (byUser), the grid enters or
     * leaves the select mode too; otherwise it already has.
     */
    public void updateBottomBar(boolean editMode, boolean byUser) {
        bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (byUser) {
            gridAdapter.setEditMode(editMode);
            // Redraws every row, so the items already on screen show the new mode.
            albumAdapter.refreshAll();
        }
    }

    /** Marks every item. */
    public void selectAll() {
        gridAdapter.selectAll();
    }

    /** Unmarks every item. */
    public void deselectAll() {
        gridAdapter.deselectAll();
    }

    @Override
    public void onEmptyChanged(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMediaItemClick(MediaModel item) {
    }
}
