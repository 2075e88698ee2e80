/*
 * Plain holder for one album entry's state. Loaders fill in the name, paths, sizes and createDate,
 * the grids read category and headView to tell rows from media, and download code updates the
 * progress and status flags. isVideo derives its answer from the name, or from the local path when
 * there is no name. Because taskFutrue is transient, a serialized copy comes back without its
 * download task, and stopTask on that copy does nothing. clone is shallow: the copy shares the
 * same String references and the same taskFutrue.
 */
package com.briritor.album.entity;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * One entry of an album list: a photo or video (on the phone or on the drone's card), or one of
 * the rows the grids put between them, the head row (headView) and a date row (category). A media
 * entry knows where it is on the phone (fileLocalPath, its thumbnail), where it can be fetched
 * (fileUrl, thumFileUrl) and how far its downloads have come. Whether it is a video follows from
 * its name.
 */
public class MediaModel implements Serializable, Cloneable {

    /** The kind of recording a video is; time-lapse videos get their own flag on the grid. */
    public enum recordType {
        /**
         * Only the grid treats these kinds differently. Every new entry starts as normal_record
         * through the videoType field below.
         */
        normal_record, delay_record, dynamic_delay_record
    }

    /**
     * The media's file name: the card line's first field for remote media, or File.getName for
     * files on the phone. The head row and date rows leave it null.
     */
    private String name;
    private String fileUrl;
    private String thumFileUrl;
    private String fileLocalPath;
    private String thumLocalFilePath;
    private String localFileDir;
    private String localThumFileDir;
    private String downloadName;
    private String thumName;
    /**
     * Size in bytes. Phone files take it from File.length, and card media take it from the second
     * field of the card line.
     */
    private long fileSize;
    private long thumSize;
    /**
     * Time taken, in milliseconds since the epoch (File.lastModified on the phone, the fourth
     * field on the card). Lists are sorted on it, newest first.
     */
    private long createDate;
    /**
     * createDate rendered with the load's pattern, "yyyy.MM.dd HH:mm:ss" or "yyyy.MM.dd". The part
     * before the first space is the day key under which the entry is grouped.
     */
    private String formatDate;
    private String videoDuration;
    private recordType videoType = recordType.normal_record;
    /**
     * Marks a date row. Such a row copies the formatDate of the first, that is the newest, media
     * of its day, and has no name or path.
     */
    private boolean category;
    /**
     * Marks the single head row that a load puts first in the grid list when the list is not
     * empty.
     */
    private boolean headView;
    /**
     * The mark shown in select mode; clearSelection resets it on every entry of both lists.
     */
    private boolean select;
    private boolean loadThulm;
    private int itemPosition;
    private int progress;
    private long downloadedSize;
    private long thumDownloadedSize;
    private boolean stop;
    private boolean downloading;
    private boolean downloadFail;
    private boolean downloadFinish;
    private boolean downLoadOriginalFile;
    private boolean thumDownloading;
    private boolean thumDownloadFinish;
    private boolean thumStop;
    private boolean downLoadThum;
    /**
     * The running original-file download, kept so that stopTask can cancel it. It is transient, so
     * it is never serialized with the entry.
     */
    private transient Future<?> taskFutrue;

    /** Videos are the .mp4 files; rows without a name (head, date) are not videos. */
    public boolean isVideo() {
        // Falls back to the local path for entries built without a name. For example, name
        // "CLIP.MP4" lowercases to "clip.mp4" and counts as a video, and a row with neither field
        // set is not a video.
        String file = name != null ? name : fileLocalPath;
        // Lowercasing with Locale.US keeps the check stable under locales whose case rules differ,
        // where "MP4" might not lowercase to "mp4".
        return file != null && file.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /** Cancels the running original-file download of this entry, if one was started. */
    public void stopTask() {
        if (taskFutrue != null) {
            // cancel(true) interrupts the download's thread if it is already running. A task that
            // has already finished or been cancelled ignores the call.
            taskFutrue.cancel(true);
        }
    }

    /** A copy with the same fields, handed to other screens instead of the live entry. */
    @Override
    public MediaModel clone() {
        try {
            // Object.clone copies every field as it is, flags and counters included, so the copy
            // starts with the same progress and selection as the live entry.
            return (MediaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone never throws here; the wrapping only
            // satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumFileUrl() {
        return thumFileUrl;
    }

    public void setThumFileUrl(String thumFileUrl) {
        this.thumFileUrl = thumFileUrl;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getThumLocalFilePath() {
        return thumLocalFilePath;
    }

    public void setThumLocalFilePath(String thumLocalFilePath) {
        this.thumLocalFilePath = thumLocalFilePath;
    }

    public String getLocalFileDir() {
        return localFileDir;
    }

    public void setLocalFileDir(String localFileDir) {
        this.localFileDir = localFileDir;
    }

    public String getLocalThumFileDir() {
        return localThumFileDir;
    }

    public void setLocalThumFileDir(String localThumFileDir) {
        this.localThumFileDir = localThumFileDir;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getThumName() {
        return thumName;
    }

    public void setThumName(String thumName) {
        this.thumName = thumName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getThumSize() {
        return thumSize;
    }

    public void setThumSize(long thumSize) {
        this.thumSize = thumSize;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public recordType getVideoType() {
        return videoType;
    }

    public boolean isCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    public boolean isHeadView() {
        return headView;
    }

    public void setHeadView(boolean headView) {
        this.headView = headView;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isLoadThulm() {
        return loadThulm;
    }

    public void setLoadThulm(boolean loadThulm) {
        this.loadThulm = loadThulm;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getThumDownloadedSize() {
        return thumDownloadedSize;
    }

    public void setThumDownloadedSize(long thumDownloadedSize) {
        this.thumDownloadedSize = thumDownloadedSize;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloadFail() {
        return downloadFail;
    }

    public void setDownloadFail(boolean downloadFail) {
        this.downloadFail = downloadFail;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public boolean isDownLoadOriginalFile() {
        return downLoadOriginalFile;
    }

    public void setDownLoadOriginalFile(boolean downLoadOriginalFile) {
        this.downLoadOriginalFile = downLoadOriginalFile;
    }

    public void setThumDownloading(boolean thumDownloading) {
        this.thumDownloading = thumDownloading;
    }

    public boolean isThumDownloadFinish() {
        return thumDownloadFinish;
    }

    public void setThumDownloadFinish(boolean thumDownloadFinish) {
        this.thumDownloadFinish = thumDownloadFinish;
    }

    public boolean isThumStop() {
        return thumStop;
    }

    public void setDownLoadThum(boolean downLoadThum) {
        this.downLoadThum = downLoadThum;
    }

    /**
     * The future handed here is the one stopTask cancels. A later call replaces it, and the
     * earlier task can then no longer be stopped through this entry.
     */
    public void setTaskFutrue(Future<?> taskFutrue) {
        this.taskFutrue = taskFutrue;
    }
}
