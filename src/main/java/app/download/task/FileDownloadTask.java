/*
 * Downloads one URL into a temporary file named from the URL's hash, then renames it to the chosen
 * file name once the whole stream has been read. Progress is reported after every chunk, and each
 * run ends with one onSuccess or onFailure call, chosen by the finished flag of the DownloadInfo.
 */
package app.download.task;

import app.download.listener.DownloadListener;
import app.download.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask implements Runnable {
    private DownloadInfo info;
    private DownloadListener listener;
    /**
     * Counts bytes written by this task, starting from zero; nothing resumes from an earlier
     * partial file.
     */
    private int copiedBytes=0;

    public FileDownloadTask(DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
        info.setDownloading(true);
    }

    private void downloadFile() {
        File targetDir = new File(info.getLocalDir());
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File tempFile = new File(info.getLocalDir(), info.getTempName());
        try {
            URL url = new URL(info.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);   // 连接超时 30秒
            connection.setReadTimeout(30000);      // 读取超时 30秒
            connection.setInstanceFollowRedirects(true); // 支持重定向
            InputStream is = connection.getInputStream();
            // getContentLength gives -1 when the length is unknown, and that value then reaches
            // onProgress as the total.
            info.setTotalSize(connection.getContentLength());
            OutputStream os = new FileOutputStream(tempFile);
            copyStream(is, os);
            os.close();
            // The rename runs after the stream is closed and only after a finished copy. A
            // failed rename is ignored.
            if (info.isFinished()) {
                renameFile(info);
            }
            connection.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after exceptions too, since everything above is caught, so a failed connection
        // ends in onFailure.
        if (info.isFinished()) {
            listener.onSuccess(info);
        } else {
            listener.onFailure(info);
        }

    }

    public void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] data = new byte[4096];
            int length = -1;
            // A stop is only seen after a chunk has been written, and it returns without setting
            // finished, which the caller turns into onFailure.
            while ((length = is.read(data)) != -1) {
                os.write(data, 0, length);
                copiedBytes += length;
                info.setDownloadedSize(copiedBytes);
                listener.onProgress(info, info.getDownloadedSize(), info.getTotalSize());
                if(info.isStop()){
                    info.setDownloading(false);
                    return;
                }
            }
            // Finished means the stream reached its end; the byte count is not compared with the
            // total size.
            info.setFinished(true);
            info.setDownloading(false);

        } catch (Exception e) {
        }
    }

    public boolean renameFile(DownloadInfo model) {
        // 目标文件（使用文件名作为名称）
        File originalFile = new File(model.getLocalDir(), model.getFileName());

        // 临时文件（使用临时名称作为名称）
        File tempFile = new File(model.getLocalDir(), model.getTempName());
        // 将临时文件重命名为目标文件
        return tempFile.renameTo(originalFile);
    }

    @Override
    public void run() {
        downloadFile(); // 下载逻辑
    }
}
