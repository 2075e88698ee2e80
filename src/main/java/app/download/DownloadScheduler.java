/*
 * Runs each DownloadInfo through a FileDownloadTask on a pool of five threads, so up to five
 * downloads copy at once and later ones wait for a free thread.
 */
package app.download;

import app.download.listener.DownloadListener;
import app.download.model.DownloadInfo;
import app.download.task.FileDownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadScheduler {

    ExecutorService executor = Executors.newFixedThreadPool(5);

    public void enqueue(DownloadInfo info, DownloadListener listener) {
        executor.submit(new FileDownloadTask(info, listener));
    }
}
