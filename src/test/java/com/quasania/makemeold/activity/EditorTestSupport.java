package com.quasania.makemeold.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Opens the editor as StartActivity does, on a real PNG served by the app's FileProvider.
 */
public class EditorTestSupport {

    /**
     * Writes a photo of the given size, red on its left half and blue on its right, under the
     * app's external files dir and returns its content Uri.
     */
    public static Uri writePhoto(int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(context.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return FileProvider.getUriForFile(context, "com.quasania.makemeold.provider", file);
    }

    /**
     * Starts the editor on the photo and waits until it is shown and its sizes are measured.
     */
    public static EditImageActivity openEditor(Uri photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        intent.putExtra("StartActivity.Extra.ImageUri", photo.toString());
        ActivityController<EditImageActivity> controller =
                Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        final EditImageActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                activity.getWindow().getDecorView().requestLayout();
                return intField(activity, "imageWidth") > 0;
            }
        });
        return activity;
    }

    public static int intField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }

    /**
     * Runs the main looper until the condition holds, while Glide and AsyncTask work on their
     * own threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
