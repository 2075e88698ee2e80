package media.album.core.callback;

/**
 * Told by SelectionManager when a load has filled one of its two lists: the remote one (the
 * drone's card, or the gimbal's videos) or the local one (the phone's files, or the gimbal's
 * photos). It may be called off the main thread.
 */
public interface MediaChangeListener {
    /**
     * An implementation that touches views must first post to the main thread.
     */
    void onMediaChanged(boolean remote, boolean success);
}
