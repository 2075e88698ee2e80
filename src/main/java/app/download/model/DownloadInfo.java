/*
 * Holds the state of one plain file download: source URL, target directory and file name, byte
 * counts, and finished and stop flags. FileDownloadTask reads and updates it as it copies, and
 * passes it back in each listener callback.
 */
package app.download.model;

public class DownloadInfo {
    private String url;              // 下载URL
    private String localDir;         // 保存目录
    private String fileName;         // 保存文件名
    private boolean finished;        // 是否下载完成
    private boolean stop = false;        // 是否停止下载
    private int downloadedSize;      // 已下载字节数
    private int totalSize;           // 总大小

    public DownloadInfo() {
    }

    public String getTempName() {
        // The name depends only on the URL, so a given URL always maps to the same temporary file
        // in its directory; url must be set before this is called.
        return String.valueOf(url.hashCode());  //获取文件缓存的名称
    }


    public String getFileName() {
        return fileName;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public String getLocalDir() {
        return localDir;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStop() {
        return stop;
    }

    public void setFinished(boolean b) {
        this.finished = b;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloading(boolean b) {
    }

    public void setDownloadedSize(int size) {
        downloadedSize = size;
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public void setLocalDir(String localPath) {
        this.localDir = localPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
