/*
 * Downloads a media model's thumbnail into a file named from the thumbnail URL's hash, then
 * renames it to the thumbnail name once the copied size matches the expected size. Each run
 * reports onSuccess or onFailure at the end. When the hash-named file already exists, it reports
 * success at once without downloading. SerialDownloadManager uses the outcome to move on to its
 * next item.
 */
package app.download.task;

import com.briritor.album.entity.MediaModel;

import app.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbDownloadTask implements Runnable {
    private MediaModel model;
    private DownloadListener listener;
    /**
     * Per-task byte count, reported as the downloaded size after each read of up to 4096 bytes.
     */
    private int copiedBytes = 0;
    /** The hash name the thumbnail is written under; kept here, as the model's is the original file's. */
    private String downloadName;

    public ThumbDownloadTask(MediaModel m, DownloadListener l) {
        this.model = m;
        this.listener = l;
        m.setThumDownloading(true);
    }


    private void startDownload() {
        String localDir = model.getLocalThumFileDir();
        String url = model.getThumFileUrl();
        downloadName = String.valueOf(url.hashCode());

        File targetDir = new File(localDir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File destFile = new File(localDir, downloadName);
        // Success is reported here without setting the model's finished or downloading flags.
        if (destFile.exists()) {
            listener.onSuccess(model);
            return;
        }

        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(30000);   // 连接超时 30秒
            connection.setReadTimeout(30000);      // 读取超时 30秒
            connection.setInstanceFollowRedirects(true); // 支持重定向
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(destFile);
            copyStream(is, os);
            os.close();
            if (model.isThumDownloadFinish()) {
                renameThumb(model);
            } else {
                // Deleting the incomplete file keeps the existence check above from taking it for
                // a finished thumbnail on a later run.
                destFile.delete();
            }
            connection.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after an exception too, so every attempt past the existence check ends in one of
        // these two calls.
        if (model.isThumDownloadFinish()) {
            listener.onSuccess(model);
        } else {
            listener.onFailure(model);
        }
    }


    public void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] data = new byte[4096];
            int length = -1;
            while ((length = is.read(data)) != -1) {
                os.write(data, 0, length);
                copiedBytes += length;
                model.setThumDownloadedSize(copiedBytes);
                listener.onProgress(model, model.getThumDownloadedSize(), model.getThumSize());
                // After this onStop, startDownload goes on to report onFailure unless the finish
                // flag was already true, so a stopped thumbnail usually also counts as a failure.
                if (model.isThumStop()) {
                    listener.onStop(model);
                    model.setThumDownloading(false);
                    return;
                }
            }
            // Example: a thumbnail size of 8,192 with 8,192 bytes copied finishes; a stream that
            // ends at 6,000 leaves the flag unset, and the file is then deleted.
            if (model.getThumSize() == model.getThumDownloadedSize()) {
                model.setThumDownloadFinish(true);
                model.setThumDownloading(false);
                model.setDownLoadThum(true);
            } else {
                model.setThumDownloading(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            model.setThumDownloading(false);
        }
    }


    public boolean renameThumb(MediaModel model) {
        String fileName = model.getThumName();
        String localDir = model.getLocalThumFileDir();
        File destFile = new File(localDir, fileName);
        File partFile = new File(localDir, downloadName);
        boolean result = partFile.renameTo(destFile);
        // The thumbnail has its own path, so a downloaded original keeps its local path.
        model.setThumLocalFilePath(destFile.getAbsolutePath());
        return result;
    }

    @Override
    public void run() {
        startDownload();
    }

}
