package com.briritor.kernel.utils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads pictures (file:// or http URLs) into the album's drawee views, about the size they are
 * shown at.
 */
public class ImageLoader {

    public static void loadImage(SimpleDraweeView view, String url, int width, int height) {
        loadImage(view, url, width, height, null);
    }

    public static void loadImage(SimpleDraweeView view, String url, int width, int height,
                                 BaseControllerListener<ImageInfo> listener) {
        // Loading is handed to DraweeLoader, which turns a null url into a null Uri.
        DraweeLoader.loadImage(view, url, listener);
    }
}
