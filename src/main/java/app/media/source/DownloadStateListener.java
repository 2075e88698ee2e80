package app.media.source;

import com.briritor.album.entity.MediaModel;

/**
 * Receives click, press, selection and deletion events for single media items.
 */
public interface DownloadStateListener {
	void onItemClick(MediaModel media);

	void onItemSelectChanged(MediaModel media);

	void onItemPressed(MediaModel media, int position);

	void onItemDeleted(MediaModel media);
}
