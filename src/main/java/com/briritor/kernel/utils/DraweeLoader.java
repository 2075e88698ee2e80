package com.briritor.kernel.utils;

import android.net.Uri;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads the image at a URL (file or http) into a drawee view and tells the listener how the load
 * ended.
 */
public class DraweeLoader {

    public static void loadImage(SimpleDraweeView view, String url, BaseControllerListener<ImageInfo> listener) {
        // A null url is passed on as a null Uri instead of going through Uri.parse.
        view.setImageURI(url == null ? null : Uri.parse(url), listener);
    }
}
