/*
 * Callbacks a photo list reports to its screen: edit-mode changes, button clicks, select-all
 * state, and the selected count with a size.
 */
package app.media.listener;

public interface BasePhotoPresenter {

	void onEditEnabled(boolean editMode);

	void onEditClick();

	void onCancelClick();

	void onDeleteClick();

	void onShareClick();

	void onSelectAllChanged(boolean selectedAll);

	void onSelectAllClick();

	void onCountChanged(int count, long size);
}
