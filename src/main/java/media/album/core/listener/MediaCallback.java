package media.album.core.listener;

import com.briritor.album.entity.MediaModel;

/**
 * Prepares each media entry a load has found, before SelectionManager puts it in its lists.
 */
public interface MediaCallback<T extends MediaModel> {
    /**
     * Whatever is set on the entry here is what the lists then hold.
     */
    void onMediaFound(T media);
}
