package app.media.data;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Hears how the loading of a full-size album picture ended; the detail pages hide their spinner
 * and size the zoomable view from it.
 */
public abstract class ImageLoadListener extends BaseControllerListener<ImageInfo> {
}
