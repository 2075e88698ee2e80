/*
 * Downloads media thumbnails one at a time, in the order they were enqueued, and reports each
 * result to the listener given at construction. startNext submits the item at currentIndex to a
 * single-thread pool. When a ThumbDownloadTask reports success or failure, onTaskFinished advances
 * the index and submits the next item, so the chain runs until the queue is exhausted. Results
 * reach the listener through Handler messages with codes 0 to 2, and reset stops the chain and
 * empties the queue.
 */
package app.download.manager;

import android.os.Handler;
import android.os.Message;

import com.briritor.album.entity.MediaModel;

import app.download.listener.DownloadListener;
import app.media.source.DownloadStateListener;
import app.download.task.ThumbDownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 串行下载管理器：按顺序逐一下载任务，支持进度回调和状态监听。
 */
public class SerialDownloadManager implements DownloadListener {

    private List<MediaModel> queue = new ArrayList<>();  // 下载队列
    private DownloadStateListener listener;
    private Handler handler;
    private ExecutorService executor;
    private boolean running;
    private int finishedCount;
    private int currentIndex;

    public SerialDownloadManager(DownloadStateListener listener) {
        this.listener = listener;

        // finishedCount is raised here on the Handler's thread, while startNext reads it from the
        // pool thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int code = msg.what;

                switch (code) {
                    case 0:
                        listener.onDownloadProgress((MediaModel) msg.obj, msg.arg1);  // 更新进度
                        break;

                    case 1:
                        finishedCount++;

                        listener.onDownloadSuccess((MediaModel) msg.obj);  // 下载成功
                        break;

                    case 2:
                        listener.onDownloadFailure((MediaModel) msg.obj);  // 下载失败
                        break;
                }
            }
        };

        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onProgress(Object value, long downloadSize, long size) {
        // Percent is reported as zero when the total size is unknown.
        // Every chunk is posted here, even when the percent has not changed.
        int percent = size > 0 ? (int) (downloadSize * 100 / size) : 0;

        handler.obtainMessage(0, percent, percent, value).sendToTarget();  // 发送进度消息
    }

    /**
     * A stop needs no handling here, since ThumbDownloadTask may follow a stop with onFailure,
     * which advances the queue.
     */
    @Override
    public void onStop(MediaModel model) {
    }

    public void enqueue(MediaModel model) {  // 添加到队列
        // contains uses equals, so an equal model is not queued twice.
        if (!queue.contains(model)) queue.add(model);
    }

    public int getQueueSize() {  // 获取队列长度
        return queue.size();
    }

    public void onTaskFinished() {
        // After reset, running is false, so a task still in flight ends without submitting
        // another.
        if (running) {
            currentIndex++;

            startNext();
        }
    }

    public void startNext() {
        // Must be called once to begin the chain; onTaskFinished calls it again for each later
        // item.
        running = true;

        // currentIndex is checked against the queue size, since finishedCount can lag
        // and failed items do not increase it.
        if (queue.size() > 0 && currentIndex < queue.size() && finishedCount < queue.size()) {
            MediaModel model = queue.get(currentIndex);

            ThumbDownloadTask task = new ThumbDownloadTask(model, this);

            executor.submit(task);
        }
    }

    public void reset() {
        running = false;

        finishedCount = 0;

        currentIndex = 0;

        queue.clear();
    }

    @Override
    public void onFailure(Object obj) {
        handler.obtainMessage(2, obj).sendToTarget();

        onTaskFinished();
    }

    @Override
    public void onSuccess(Object obj) {
        handler.obtainMessage(1, obj).sendToTarget();

        onTaskFinished();
    }
}
