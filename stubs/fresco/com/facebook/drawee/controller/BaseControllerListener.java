package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Stand-in for Fresco's BaseControllerListener, which no registry here serves: hears how a load
 * into a drawee view ended, on the main thread. Both calls do nothing unless overridden.
 */
public class BaseControllerListener<INFO> {

    /** The image was decoded and is shown; animatable is null for still images. */
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    public void onFailure(String id, Throwable throwable) {
    }
}
