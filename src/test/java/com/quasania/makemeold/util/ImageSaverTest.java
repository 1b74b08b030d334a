/*
 * Forces ImageSaver.saveBitmap down its failure path by registering a content provider under the
 * media authority that accepts the insert but refuses to open the file. The test expects an
 * IOException carrying the provider's message, which a FileNotFoundException already is, and
 * expects the inserted record to be deleted afterwards.
 */
package com.quasania.makemeold.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ImageSaver's failure path; EditorSaveTest saves through its MediaStore path.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    /** A media store that makes a record but takes no file, and tells what it deletes. */
    public static class FullMediaStore extends ContentProvider {
        static final Uri RECORD = Uri.parse("content://media/external/images/media/7");
        /**
         * Static so the test can read it after the call; insert resets it to null, so a value left
         * from an earlier run cannot satisfy the check.
         */
        static Uri deleted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            deleted = null;
            // Every insert returns this one record Uri, which delete is then expected to receive.
            return RECORD;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Fails every open, so writing the bitmap can never begin.
            throw new FileNotFoundException("No space left");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted = uri;
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aFailedWriteThrowsAndRemovesItsRecord() throws Exception {
        // "media" is the MediaStore authority, so the saver's resolver calls land on this
        // provider.
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        // The controller only creates the activity; it is not taken through the rest of its
        // lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        try {
            ImageSaver.saveBitmap(activity, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
            fail();
        } catch (IOException e) {
            assertEquals("No space left", e.getMessage());
        }
        assertEquals(FullMediaStore.RECORD, FullMediaStore.deleted);
    }
}
