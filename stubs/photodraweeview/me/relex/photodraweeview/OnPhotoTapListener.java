package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for PhotoDraweeView's OnPhotoTapListener, which no registry here serves: hears a tap on
 * the photo, with x and y as fractions (0 to 1) of the photo's shown width and height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
