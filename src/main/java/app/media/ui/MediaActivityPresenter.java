/*
 * Links a MediaActivity screen to the SelectionManager singleton. The constructor registers the
 * presenter as the manager's edit-state listener. Each change then hides the activity's loading
 * bar on the main thread and refreshes the media fragment. showSavedFile shows that bar before
 * handing an existing file to the manager, and the next edit-state change hides it again.
 */
package app.media.ui;

import android.app.Activity;
import android.view.View;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.ui.MediaActivity;

import app.handler.ItemEventBus;
import app.media.data.SelectionManager;
import app.media.listener.EditStateListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaActivityPresenter<T extends Activity> implements EditStateListener {

    private SelectionManager<MediaModel> manager = SelectionManager.getInstance();
    private WeakReference<T> activityRef;
    private MediaActivity activity;

    public MediaActivityPresenter(T activity) {
        this.activityRef = new WeakReference<T>(activity);
        // The cast requires the passed activity to be a MediaActivity, or construction throws
        // ClassCastException.
        this.activity = (MediaActivity) activityRef.get();
        manager.setEditStateListener(this);
    }

    @Override
    public void onEditStateChanged(boolean editMode, boolean selectedAll) {
        // The bar is hidden through a post to the main looper, so it happens after refreshMedia,
        // which runs at once on the calling thread.
        ItemEventBus.getInstance().newMainHandler().post(new Runnable() {

            @Override
            public void run() {
                activity.getLoadingBar().setVisibility(View.GONE);
            }
        });
        refreshMedia();
    }

    public void updateBottomBar(boolean editMode, boolean byUser) {
        activity.getMediaFragment().updateBottomBar(editMode, byUser);
    }

    public void showSavedFile(String savedPath) {
        File file = new File(savedPath);
        if (file.exists()) {
            activity.getLoadingBar().setVisibility(View.VISIBLE);
            manager.addMediaFile(file.getAbsolutePath());
        }
    }

    public void refreshMedia() {
        activity.getMediaFragment().refreshData();
    }

    public void release() {
        manager.release();
        manager.reset();
    }

    public void setAllSelected(boolean allSelected) {
        if (allSelected) {
            activity.getMediaFragment().selectAll();
        } else {
            activity.getMediaFragment().deselectAll();
        }
    }
}
