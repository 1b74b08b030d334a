package com.quasania.makemeold.editor.callback;

import android.graphics.Bitmap;

/**
 * Callback that receives the photo as it is shown, once the editor view has it ready.
 */
public interface BitmapReadyCallback {
    void onBitmapReady(Bitmap bitmap);
}
