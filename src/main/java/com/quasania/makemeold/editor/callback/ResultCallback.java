package com.quasania.makemeold.editor.callback;

import android.graphics.Bitmap;

/**
 * Callback for an export: the rendered bitmap on success, no payload on failure.
 */
public interface ResultCallback {
    void onFailure();

    void onSuccess(Bitmap bitmap);
}
