/*
 * Writes bitmaps as PNG images into shared storage and creates file URIs for new images, taking a
 * MediaStore-only path on Android Q and newer and a file-plus-MediaStore-row path below it. The
 * pre-Q methods check WRITE_EXTERNAL_STORAGE first and, when it is missing, ask for it and return
 * null, so the caller must try again once the permission result arrives. Each image is named after
 * the current time in milliseconds.
 */
package com.quasania.makemeold.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quasania.makemeold.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {


    /**
     * Only the Q-and-newer branch throws; the older branch reports failure by returning null.
     */
    public static Uri saveBitmap(Activity activity, Bitmap bitmap) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveBitmapToMediaStore(activity, bitmap);
        } else {
            return saveBitmapToFile(activity, bitmap);
        }
    }

    private static File buildImageFile(Activity activity, String fileName) {
        String baseDirectory;

        // Below Q images go to a folder named after the app at the external storage root; from Q
        // on they go to the app-specific external files directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            baseDirectory = Environment.getExternalStorageDirectory().toString();
        } else {
            baseDirectory = activity.getExternalFilesDir(null).getPath();
        }

        File folder = new File(baseDirectory + "/" + activity.getString(R.string.app_name));

        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder.getAbsolutePath() + "/" + fileName + ".png");

        return file;
    }

    private static boolean hasWritePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static Uri createImageUri(Activity activity) {
        if (hasWritePermission(activity)) {
            try {
                File out = buildImageFile(activity, String.valueOf(System.currentTimeMillis()));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return Uri.fromFile(out);
                } else {
                    // The authority must equal the one declared for the FileProvider in the
                    // manifest, or getUriForFile throws, which the catch below turns into a null
                    // return.
                    return FileProvider.getUriForFile(activity, "com.quasania.makemeold.provider",
                            out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            requestWritePermission(activity);
        }

        return null;
    }

    private static Uri saveBitmapToFile(Activity activity, Bitmap bitmap) {
        if (hasWritePermission(activity)) {
            try {
                File file = buildImageFile(activity, String.valueOf(System.currentTimeMillis()));
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // DATE_ADDED is in seconds, hence the millisecond clock divided by 1000.
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                // The raw "_data" column makes the new MediaStore row refer to the file just
                // written on disk.
                values.put("_data", file.getAbsolutePath());

                return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            requestWritePermission(activity);
        }

        return null;
    }


    private static Uri saveBitmapToMediaStore(Activity activity, Bitmap bitmap) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        Uri imageUri = null;
        OutputStream fos = null;

        String fileName = System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        // The record is created before any bytes are written; if opening the stream or compressing
        // fails, the catch deletes it so no empty entry is left, then rethrows.
        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            if (imageUri == null) throw new IOException("Failed to create new MediaStore record.");
            fos = resolver.openOutputStream(imageUri, "w");
            if (fos == null) throw new IOException("Failed to get output stream.");
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("Failed to save bitmap.");
        } catch (IOException e) {
            if (imageUri != null) {
                resolver.delete(imageUri, null, null);
            }
            throw e;
        } finally {
            // Runs after the catch's delete and rethrow as well, so the stream is closed on
            // success and on failure alike.
            if (fos != null) fos.close();
        }
        return imageUri;
    }

    private static void requestWritePermission(Activity activity) {
        // When a rationale is due, only a toast is shown and no request is made; otherwise the
        // system dialog opens with request code 2000, whose result goes to the activity's
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "External Storage permission is required.",
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2000);
        }
    }
}
