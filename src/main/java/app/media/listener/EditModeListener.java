package app.media.listener;

import com.briritor.album.entity.MediaModel;

public interface EditModeListener {
	/**
	 * Called with the new edit mode, while item clicks arrive separately.
	 */
	void onEditMode(boolean status);

	void onMediaItemClick(MediaModel item);
}
