package app.media.source;

public interface ProgressCountListener {
	/**
	 * Called with the number of downloads started and the number finished.
	 */
	void onCountChanged(int progress, int total);
}
