/*
 * Downloads a media model's original file with resume support, keeping the count of completed
 * bytes in a database record keyed by the file URL. startDownload picks the starting offset from
 * that record. downloadRange then requests the rest with an HTTP Range header and writes it at
 * that offset. After a full download, startDownload deletes the record and renames the part file
 * to the model's name. Flags on the model track the downloading, stopped, failed and finished
 * states, and the listener hears of progress per chunk and of the outcome.
 */
package app.download.task;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.store.sqlite.entity.MediaDownloadInfo;
import com.briritor.kernel.store.sqlite.helper.MediaDownloadInfoHelper;

import app.download.listener.DownloadListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 原始文件下载任务：支持断点续传。
 * 根据下载状态更新数据库记录，并通知监听器处理成功、失败、停止或进度变化。
 */
public class OriginalFileDownloadTask implements Runnable {

    private MediaModel model;
    private DownloadListener listener;
    /**
     * Absolute file position of the next byte; after each chunk it becomes the completed size
     * stored in the record.
     */
    private long startOffset = 0L;
    private MediaDownloadInfo dbInfo;

    public OriginalFileDownloadTask(MediaModel model, DownloadListener listener) {
        this.model = model;
        this.listener = listener;
        model.setStop(false);
        model.setDownloadFail(false);
        model.setDownloading(true);
    }

    private void startDownload() {
        String localDir = model.getLocalFileDir();
        String url = model.getFileUrl();
        // The part file is named from the URL hash, so a resumed run finds the same file.
        model.setDownloadName(String.valueOf(url.hashCode()));
        String fileName = model.getDownloadName();
        File targetDir = new File(localDir);
        if (!targetDir.exists()) { //如果文件夹不存在，创建它
            targetDir.mkdirs();
        }
        File destFile = new File(localDir, fileName);
        dbInfo = MediaDownloadInfoHelper.getIntance().queryMediaDownloadInfo(model.getFileUrl());
        //查询数据库，获取记录
        if (dbInfo != null) {
            // Resume happens only when both the record and the part file exist; a record without
            // its file is replaced by a fresh one.
            if (destFile.exists()) {
                //根据数据库中记录的已完成大小，更新下载的开始和结束位置
                dbInfo.setEndPos(model.getFileSize());
                dbInfo.setStartPos(dbInfo.getCompeleteZize());
            } else {
                MediaDownloadInfoHelper.getIntance().deleteByUrl(model.getFileUrl());
                dbInfo = new MediaDownloadInfo();
                dbInfo.setUrl(model.getFileUrl());
                MediaDownloadInfoHelper.getIntance().addMediaDownloadInfo(dbInfo);
            }
        } else {
            dbInfo = new MediaDownloadInfo();
            dbInfo.setUrl(model.getFileUrl());
            MediaDownloadInfoHelper.getIntance().addMediaDownloadInfo(dbInfo);
        }
        // Example: a record showing 40,000 of 100,000 bytes makes this 40,000; the request then
        // asks for bytes=40000- and writing starts at that position.
        startOffset = dbInfo.getStartPos();
        dbInfo.setEndPos(model.getFileSize());
        downloadRange(destFile);
        // downloadRange reports a stop or a failure itself, once; only a success is reported here.
        if (model.isDownloadFinish()) {  // 下载完成
            MediaDownloadInfoHelper.getIntance().deleteMediaDownloadInfo(model.getFileUrl());
            renameDownloaded(model);
            listener.onSuccess(model);
        }
    }

    public void downloadRange(File f) {
        // A model already stopped reports onStop without opening a connection.
        if (model.isStop()) {
            listener.onStop(model);
            return;
        }
        int len = -1;
        InputStream is = null;
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(model.getFileUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + dbInfo.getStartPos() + "-");
            // Mode rwd writes file content synchronously, and each chunk is written before the
            // record is updated, so the stored size does not run ahead of the file.
            raf = new RandomAccessFile(f, "rwd");
            raf.seek(dbInfo.getStartPos());
            is = conn.getInputStream();
            byte[] buffer = new byte[10240];
            while ((len = is.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                startOffset += len;
                dbInfo.setCompeleteZize(startOffset);
                model.setDownloadedSize(startOffset);
                model.setDownloading(true);
                model.setDownloadFail(false);
                listener.onProgress(model, model.getDownloadedSize(), model.getFileSize());  // 更新下载进度
                // Persisting after each chunk lets a later task resume from the last chunk
                // written.
                MediaDownloadInfoHelper.getIntance().updateMediaDownloadInfo(model.getFileUrl(), dbInfo);
                if (model.isStop()) {
                    model.setDownloading(false);
                    model.setDownloadFinish(false);
                    listener.onStop(model);
                    return;
                }
            }
            // Continuing the example, 60,000 more bytes bring the offset to 100,000, equal to the
            // file size, so the download counts as finished; a shorter stream ends in onFailure.
            if (startOffset == model.getFileSize()) {
                model.setDownloadFinish(true);
                model.setDownloading(false);
                model.setDownLoadOriginalFile(true);
            } else {
                model.setDownloadFinish(false);
                model.setDownloadFail(true);
                model.setDownloading(false);
                listener.onFailure(model);
            }
        } catch (Exception e) {
            // Any exception, including a connect timeout after 3 seconds, marks the model failed,
            // while the record keeps the last completed size.
            model.setDownloadFinish(false);
            model.setDownloadFail(true);
            model.setDownloading(false);
            listener.onFailure(model);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (raf != null) raf.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean renameDownloaded(MediaModel model) {
        String fileName = model.getName();
        String localDir = model.getLocalFileDir();
        File destFile = new File(localDir, fileName);
        File partFile = new File(localDir, model.getDownloadName());
        boolean result = partFile.renameTo(destFile);
        // The local path is set to the target whether or not renameTo succeeded.
        model.setFileLocalPath(destFile.getAbsolutePath());
        return result;
    }

    @Override
    public void run() {
        startDownload();
    }
}
