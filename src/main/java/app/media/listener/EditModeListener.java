package app.media.listener;

import com.briritor.album.entity.MediaModel;

public interface EditModeListener {
	/**
	 * Called with whether the list is empty, while item clicks arrive separately.
	 */
	void onEmptyChanged(boolean empty);

	void onMediaItemClick(MediaModel item);
}
