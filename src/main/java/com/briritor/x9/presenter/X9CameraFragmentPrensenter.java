/*
 * Runs the grid of the drone's card, over SelectionManager's remote lists. start queues a fetch
 * for each entry whose local path has no file yet, and stop and release clear that queue. The
 * DownloadManager singleton downloads the original files and reports to this presenter, which
 * takes its single listener slot back on creation, on resume and before each download. Each delete
 * on the drone is a command per marked file, and pendingDeletes counts their answers on the main
 * thread until finishDelete runs. Two local broadcasts link it to the phone's grid: this class
 * sends the files it has downloaded and receives the files deleted there.
 */
package com.briritor.x9.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.connect.BaseResponse;
import com.briritor.kernel.connect.interfaces.Device;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.codec.BasePacket;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.command.CommandBuilder;
import com.briritor.x9.command.DroneCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.manager.DownloadManager;
import app.download.manager.SerialDownloadManager;
import app.media.data.SelectionManager;
import app.media.listener.BasePhotoPresenter;
import app.media.source.DownloadStateListener;

/**
 * The grid of the drone's card. Its thumbnails are fetched one after another to the phone; the
 * marked files are downloaded (their progress shows on the cells, and each one done is handed to
 * the phone's grid) or deleted on the drone, one delete command a file. A downloaded file deleted
 * on the phone ("LOCALFILEDELETEEIVER") shows as not downloaded again.
 */
public class X9CameraFragmentPrensenter<T extends MediaModel> extends BaseFragmentPresenter<T>
        implements DownloadStateListener {

    /**
     * Device answers are posted here, so pendingDeletes and the grid only ever change on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetches the thumbnails. It is separate from DownloadManager, and its listener only refreshes
     * the grid after each success.
     */
    private final SerialDownloadManager thumbnails;
    /**
     * The delete commands still waiting for an answer; finishDelete runs when it reaches zero.
     */
    private int pendingDeletes;

    private final BroadcastReceiver localDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Entries are matched by name. When a phone copy is deleted, the entry loses its
            // downloaded mark and its local path points back to the thumbnail file, so the cell
            // still has a picture.
            List<MediaModel> deleted = (List<MediaModel>) intent.getSerializableExtra("LOCLAFILEDELETEITEM");
            // A missing extra is treated as an empty list.
            for (MediaModel local : deleted == null ? new ArrayList<MediaModel>() : deleted) {
                for (T media : getMediaList()) {
                    if (media.getName().equals(local.getName())) {
                        media.setDownLoadOriginalFile(false);
                        media.setFileLocalPath(new File(media.getLocalThumFileDir(), media.getThumName()).getAbsolutePath());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    public X9CameraFragmentPrensenter(RecyclerView recyclerView, MediaGridAdapter<T> adapter, BasePhotoPresenter listener,
                                      Context context) {
        super(recyclerView, adapter, listener, context);
        thumbnails = new SerialDownloadManager(new DownloadStateListener() {
            @Override
            public void onDownloadSuccess(MediaModel media) {
                X9CameraFragmentPrensenter.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onDownloadFailure(MediaModel media) {
            }

            @Override
            public void onDownloadProgress(MediaModel media, int percent) {
            }

            @Override
            public void onDownloadStop(MediaModel media) {
            }
        });
        // DownloadManager keeps one listener, so this grid takes it over when it is created.
        DownloadManager.getInstance().setListener(this);
        // Stays registered until release unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(localDeleteReceiver,
                new IntentFilter("LOCALFILEDELETEEIVER"));
    }

    @Override
    protected CopyOnWriteArrayList<T> getModelList() {
        // The same list object the header check in onBindItem compares against, so this grid's
        // header shows the remote counts.
        return SelectionManager.getInstance().getRemoteModelList();
    }

    @Override
    protected CopyOnWriteArrayList<T> getMediaList() {
        return SelectionManager.getInstance().getRemoteModelNoHeadList();
    }

    @Override
    protected Map<String, CopyOnWriteArrayList<T>> getGroups() {
        return SelectionManager.getInstance().getRemoteStateMap();
    }

    /** Fetches, one after another, the thumbnails the phone does not have yet. */
    @Override
    public void start() {
        // The old queue is cleared first, so calling start twice does not queue an entry twice.
        thumbnails.reset();
        for (T media : getMediaList()) {
            if (!new File(media.getFileLocalPath()).exists()) {
                thumbnails.enqueue(media);
            }
        }
        thumbnails.startNext();
    }

    @Override
    public void stop() {
        thumbnails.reset();
    }

    /** Back from the detail screen, which took the download callbacks over. */
    @Override
    public void resume() {
        DownloadManager.getInstance().setListener(this);
        adapter.notifyDataSetChanged();
    }

    /** Downloads the marked files that are not on the phone yet, and leaves the select mode. */
    @Override
    public void downloadSelected() {
        DownloadManager.getInstance().setListener(this);
        // A copy is passed because setEditMode(false) unmarks everything and so empties
        // selectedItems.
        DownloadManager.getInstance().downloadAll(new ArrayList<MediaModel>(selectedItems));
        setEditMode(false);
        if (listener != null) {
            listener.onShareClick();
        }
    }

    /** Sends one delete command a marked file; each file the drone confirms leaves the grid. */
    @Override
    public void deleteRemoteMedia() {
        // A copy is needed because removeFromGrid changes selectedItems while the answers come in.
        List<T> marked = new ArrayList<>(selectedItems);
        // Set before any command is sent, so early answers count down from the full number.
        pendingDeletes = marked.size();
        for (final T media : marked) {
            DroneCommand command = new CommandBuilder(new Device() {
                @Override
                public void onPersonalDataCallBack(int group, int cmd, BasePacket packet) {
                    // A reply from the drone counts as deleted; a timeout keeps the entry in the
                    // grid.
                    onDeleteAnswered(media, true);
                }

                @Override
                public void onPersonalSendTimeOut(int group, int cmd, BaseResponse response) {
                    onDeleteAnswered(media, false);
                }
            }).buildNameCommand(media.getName());
            // A command that could not be built counts as a failed answer, so the count still
            // reaches zero.
            if (command == null) {
                onDeleteAnswered(media, false);
            } else {
                SessionManager.getInstance().sendPacket(command);
            }
        }
    }

    private void onDeleteAnswered(final T media, final boolean deleted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deleted) {
                    removeFromGrid(media);
                }
                // For example, with 3 files marked, 2 replies and 1 timeout, the count goes 3 to
                // 0; finishDelete runs on the third answer and 2 entries have left the grid.
                if (--pendingDeletes == 0) {
                    finishDelete();
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(MediaModel media, int percent) {
        media.setProgress(percent);
        // Only that cell is redrawn, at the position bindMedia last stored on the entry.
        adapter.notifyItemChanged(media.getItemPosition());
    }

    /** A file done is handed, as a copy, to the phone's grid. */
    @Override
    public void onDownloadSuccess(MediaModel media) {
        // Progress goes back to 0 so the cell no longer shows a percentage.
        media.setProgress(0);
        Intent intent = new Intent("UPDATELOCALITEMRECEIVER");
        intent.putExtra("UPDATELOCALITEM", media.clone());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailure(MediaModel media) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadStop(MediaModel media) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void release() {
        // Clears the thumbnail queue and unregisters the receiver set up in the constructor.
        thumbnails.reset();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localDeleteReceiver);
    }
}
