/*
 * Single callback for a change of edit mode together with the select-all flag.
 */
package app.media.listener;

public interface EditStateListener {

	void onEditStateChanged(boolean editMode, boolean selectedAll);
}
