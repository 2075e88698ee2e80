package app.download.listener;

import com.briritor.album.entity.MediaModel;

/**
 * 下载回调接口：用于监听媒体文件下载状态及进度
 * 功能覆盖：
 * 1. 下载任务被停止
 * 2. 下载进度变化
 * 3. 下载成功或失败
 */

public interface DownloadListener {
    /**
     * 下载被停止
     */
    void onStop(MediaModel model);

    /**
     * 下载进度更新回调
     */
    void onProgress(Object obj, long currentSize, long totalSize);


    /**
     * 下载失败回调
     */
    void onFailure(Object obj);

    /**
     * 下载成功回调
     */
    void onSuccess(Object obj);
}
