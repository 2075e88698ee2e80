package app.media.source;

public interface ProgressCountListener {
	/**
	 * Called when an item moves from one list position to another.
	 */
	void onItemMoved(int fromPosition, int toPosition);
}
