package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's ImageInfo, which no registry here serves: the size of the image a drawee
 * view has decoded.
 */
public interface ImageInfo {

    int getWidth();

    int getHeight();
}
