/*
 * Starts resumable original-file downloads for media models on a three-thread pool and relays
 * their results to one DownloadStateListener on the Handler's thread. Each
 * OriginalFileDownloadTask calls back into this manager from a pool thread. The callbacks post
 * messages with codes 0 to 3, and handleMessage turns them into progress, success, failure or stop
 * calls. The manager tracks which models are downloading and which have completed, and passes
 * their counts to notifyProgress.
 */
package app.download.manager;

import android.os.Handler;
import android.os.Message;

import com.briritor.album.entity.MediaModel;

import app.download.listener.DownloadListener;
import app.media.source.DownloadStateListener;
import app.media.source.ProgressCountListener;
import app.download.task.OriginalFileDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager<T extends MediaModel> implements DownloadListener {

    private static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private Handler handler;

    private DownloadStateListener listener;

    private ProgressCountListener progressListener;
    private ExecutorService executor;
    /**
     * Holds the last percent posted, shared by every running task; -1 means nothing has been
     * posted yet.
     */
    private int lastPercent = -1;

    private List<MediaModel> pendingModels = new ArrayList<>();  // 等待下载的模型列表
    private List<MediaModel> downloadingModels = new ArrayList<>(); // 正在下载的模型列表
    private List<MediaModel> completedModels = new ArrayList<>(); // 已完成的模型列表
    public DownloadManager() {
        // The no-argument Handler binds to the looper of the constructing thread, so listener
        // calls run there rather than on pool threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After release clears the listener, messages still in the queue are dropped here.
                if (listener == null) return;
                int code = msg.what;
                switch (code) {
                    case 0:  // 更新下载进度
                        listener.onDownloadProgress((MediaModel) msg.obj, msg.arg1);
                        break;
                    case 1:  // 下载成功
                        listener.onDownloadSuccess((MediaModel) msg.obj);
                        break;
                    case 2:  // 下载失败
                        listener.onDownloadFailure((MediaModel) msg.obj);
                        break;
                    case 3:  // 下载停止
                        listener.onDownloadStop((MediaModel) msg.obj);
                        break;
                }
            }
        };
        executor = Executors.newFixedThreadPool(3);
    }

    private void startTask(MediaModel model) {
        // The contains check keeps a restarted model from being listed twice.
        if (!downloadingModels.contains(model)) {
            downloadingModels.add(model);
        }

        OriginalFileDownloadTask task = new OriginalFileDownloadTask(model, this);
        model.setTaskFutrue(executor.submit(task));

        // Sends the downloading and completed counts; nothing happens while no count listener is
        // set.
        notifyProgress(downloadingModels.size(), completedModels.size());
    }
    @Override
    public void onStop(MediaModel model) {  // 下载停止回调
        // Reset so that the next download's first percent is not skipped as a repeat of this one's
        // last.
        lastPercent = -1;

        handler.obtainMessage(3, model).sendToTarget();
    }


    @Override
    public void onProgress(Object value, long downloadSize, long size) {  // 更新下载进度
        // An unknown total size gives no percent to report. Example:
        // 5,000 of 20,000 bytes gives 5000 * 100 / 20000 = 25.
        if (size <= 0) return;
        int percent = (int) (downloadSize * 100 / size);

        // Only a changed percent is posted, so many small chunks within one percent send a single
        // message.
        if (lastPercent != percent) {
            handler.obtainMessage(0, percent, percent, value).sendToTarget();

            lastPercent = percent;
        }
    }

    public void setPendingModels(List<MediaModel> models) {
        pendingModels.clear();

        pendingModels.addAll(models);
    }

    public boolean isDownloading() {  // 检查是否正在下载
        for (MediaModel model : downloadingModels) {

            if (model.isDownloading()) return true;
        }

        return false;
    }


    public void notifyProgress(int progress, int total) {  // 通知下载数量变化
        if (progressListener != null) progressListener.onCountChanged(progress, total);
    }

    public void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }


    public void download(MediaModel model) {
        model.setDownloadFail(false);

        model.setDownloading(true);

        model.setStop(false);

        startTask(model);
    }

    public void downloadAll(List<MediaModel> models) {
        setPendingModels(models);

        for (int i = 0; i < pendingModels.size(); i++) {
            MediaModel model = pendingModels.get(i);

            // The task's constructor marks the model as downloading, so a model started here is
            // skipped by a later downloadAll until its task clears that flag.
            if (!model.isDownLoadOriginalFile() && !model.isDownloading()) {
                startTask(model);
            }
        }
    }

    public void release() {
        listener = null;
        // Running tasks check the stop flag after each chunk and end with onStop, whose message is
        // then dropped because the listener is gone.
        for (MediaModel model : downloadingModels) {
            model.setDownloadFail(false);
            model.setStop(true);
        }

        downloadingModels.clear();
    }

    @Override
    public void onFailure(Object value) {  // 下载失败回调
        lastPercent = -1;

        handler.obtainMessage(2, value).sendToTarget();
    }

    @Override
    public void onSuccess(Object value) {  // 下载成功回调
        lastPercent = -1;

        // Completed models are added on the pool thread that finished the download, not on the
        // Handler's thread.
        completedModels.add((MediaModel) value);

        handler.obtainMessage(1, value).sendToTarget();
    }
}
