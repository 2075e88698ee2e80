/*
 * Contract for a store of media items of type T. It covers the full list, the items grouped by a
 * string key in insertion order, and the selected subset. It also covers edit mode with listeners
 * for its changes, and the used, total and maximum sizes. reload refreshes the store and
 * clearSelection empties the selection.
 */
package app.media.source;

import com.briritor.album.entity.MediaModel;

import app.media.listener.EditStateListener;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSource<T extends MediaModel> {
	CopyOnWriteArrayList<T> getAllItems();

	boolean isEditMode();

	long getTotalSize();

	void setEditMode(boolean mode);

	LinkedHashMap<String, CopyOnWriteArrayList<T>> getGroupedItems();

	void addSelectionListener(EditStateListener listener);

	void setMaxSize(long size);

	void reload();

	void clearSelection();

	CopyOnWriteArrayList<T> getSelectedItems();

	long getUsedSize();

	void setUsedSize(long usedSize);

}
