package app.media.source;

import com.briritor.album.entity.MediaModel;

/**
 * Hears, on the main thread, how the download of one media item goes: its percent, and whether it
 * ended done, failed or stopped.
 */
public interface DownloadStateListener {
	void onDownloadSuccess(MediaModel media);

	void onDownloadFailure(MediaModel media);

	void onDownloadProgress(MediaModel media, int percent);

	void onDownloadStop(MediaModel media);
}
