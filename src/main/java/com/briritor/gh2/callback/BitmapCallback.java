/*
 * One-method listener that receives a Bitmap once it is ready.
 */
package com.briritor.gh2.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
