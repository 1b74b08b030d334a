/*
 * Single-method callback that hands a Bitmap to its implementer.
 */
package com.quasania.makemeold.listener;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
