package media.album.core.manager;

import android.content.Context;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.utils.PathUtils;

import java.io.File;

import media.album.core.listener.MediaCallback;

/**
 * Gives each found entry its places on the phone. A card entry (one with a fileUrl) is downloaded to the Image folder
 * and its thumbnail to the Thumbnail folder (a video's as .jpg); its local path is the downloaded
 * file when there is one, else the thumbnail; its tile shows the thumbnail. A phone file gets its
 * thumbnail when one was kept.
 */
public class DefaultMediaCallback<T extends MediaModel> implements MediaCallback<T> {

    @Override
    public void onMediaFound(T media) {
        Context context = AppContextHolder.getContext();
        String thumbDir = PathUtils.getMediaDir(context, 2);
        // Only ".mp4" is replaced: "V1.mp4" gives "V1.jpg". A photo keeps its own name.
        String thumbName = media.getName().replace(".mp4", ".jpg");
        File thumbnail = new File(thumbDir, thumbName);
        // A fileUrl marks an entry from the card.
        if (media.getFileUrl() != null) {
            media.setLocalFileDir(PathUtils.getMediaDir(context, 1));
            media.setLocalThumFileDir(thumbDir);
            media.setThumName(thumbName);
            media.setThumLocalFilePath(thumbnail.getAbsolutePath());
            File original = new File(media.getLocalFileDir(), media.getName());
            // Checked once, when found. A file downloaded later is not seen here.
            media.setDownLoadOriginalFile(original.exists());
            media.setFileLocalPath((original.exists() ? original : thumbnail).getAbsolutePath());
        } else if (thumbnail.exists()) {
            media.setThumLocalFilePath(thumbnail.getAbsolutePath());
        }
    }
}
