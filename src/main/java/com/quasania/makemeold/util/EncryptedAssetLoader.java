/*
 * Reads a whole asset into memory, undoes a repeating-key XOR over its bytes and decodes the
 * result as a Bitmap, returning null when the asset can't be read.
 */
package com.quasania.makemeold.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class EncryptedAssetLoader {
    public static Bitmap loadEncryptedBitmap(Context context, String directory, String assetName, String fileType) {
        try {
            final byte[] keyBytes = "ASSET_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
            AssetManager assetManager = context.getAssets();
            // No separator is added, so directory must end with a slash and fileType must carry
            // its own dot, as in "img/" + "face" + ".dat".
            InputStream inputStream = assetManager.open(directory + assetName + fileType);

            // read the entire file into one byte array
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buff = new byte[16 * 1024];

            while (true) {
                int read = inputStream.read(buff, 0, buff.length);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buff, 0, read);
            }
            inputStream.close();

            byte[] encryptedBytes = byteArrayOutputStream.toByteArray();


            // decrypt in memory
            byte[] decryptedBytes = new byte[encryptedBytes.length];

            // i counts from 0 to 49 and then wraps, and the key byte is picked by i modulo the key
            // length, so byte 50 of the asset is XORed with key byte 0 again.
            int i = 0;
            for (int j = 0; j < encryptedBytes.length; j++) {
                decryptedBytes[j] = (byte) (encryptedBytes[j] ^ keyBytes[i % keyBytes.length]);
                i++;
                if (i >= 50) {
                    i = 0;
                }
            }
            // decodeByteArray yields null when the decrypted bytes are not a supported image
            // format, so callers get null both for read failures and for undecodable data.
            return BitmapFactory.decodeByteArray(decryptedBytes
                    , 0, decryptedBytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
