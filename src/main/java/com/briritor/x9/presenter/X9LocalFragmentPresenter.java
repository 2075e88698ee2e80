/*
 * Runs the grid of the media kept on the phone, over SelectionManager's local lists. Deleting and
 * select mode come from the base class. A receiver registered in the constructor adds each
 * downloaded entry the card's grid broadcasts, and release unregisters it.
 */
package com.briritor.x9.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.briritor.album.entity.MediaModel;
import com.briritor.x9.adapter.MediaGridAdapter;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.media.data.SelectionManager;
import app.media.listener.BasePhotoPresenter;

/**
 * The grid of the media kept on the phone. A file the card's grid or the detail screen has just
 * downloaded ("UPDATELOCALITEMRECEIVER") is added to it.
 */
public class X9LocalFragmentPresenter<T extends MediaModel> extends BaseFragmentPresenter<T> {

    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaModel media = (MediaModel) intent.getSerializableExtra("UPDATELOCALITEM");
            if (media != null) {
                // The adapter decides where the new entry goes; the broadcast model is cast to
                // this grid's type.
                adapter.insertModel((T) media);
            }
        }
    };

    public X9LocalFragmentPresenter(RecyclerView recyclerView, MediaGridAdapter<T> adapter, BasePhotoPresenter listener,
                                    Context context) {
        super(recyclerView, adapter, listener, context);
        // Stays registered until release, so downloads finished while the grid is hidden still
        // arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadedReceiver,
                new IntentFilter("UPDATELOCALITEMRECEIVER"));
    }

    @Override
    protected CopyOnWriteArrayList<T> getModelList() {
        // The same object as SelectionManager's local list, so the header check in onBindItem
        // picks the phone's counts.
        return SelectionManager.getInstance().getLocalModelList();
    }

    @Override
    protected CopyOnWriteArrayList<T> getMediaList() {
        return SelectionManager.getInstance().getLocalModelNoHeadList();
    }

    @Override
    protected Map<String, CopyOnWriteArrayList<T>> getGroups() {
        return SelectionManager.getInstance().getLocalStateMap();
    }

    @Override
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadedReceiver);
    }
}
