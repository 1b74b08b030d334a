/*
 * Robolectric test of StickerBackgroundFactory.createStickers: for each of six categories it asks
 * for ten stickers and checks, pixel by pixel, that each sticker's full bitmap equals the
 * encrypted asset loaded directly through the helper asset, so a sticker wired to the wrong
 * category or number fails.
 */
package com.quasania.makemeold.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.quasania.makemeold.action.StickerButton;
import com.quasania.makemeold.util.EncryptedAssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerBackgroundFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachCategoryReadsItsOwnAssets() {
        // The assets differ from category to category and from sticker to sticker.
        assertFalse(asset(1, 1).sameAs(asset(2, 1)));
        // These inequality checks make the later sameAs comparisons meaningful, since identical
        // assets would let a wrong mapping pass.
        assertFalse(asset(1, 1).sameAs(asset(1, 2)));
        for (int category = 1; category <= 6; category++) {
            List<StickerButton> stickers = StickerBackgroundFactory.createStickers(context, category, 10);
            assertEquals(10, stickers.size());
            for (int i = 0; i < 10; i++) {
                // Sticker index i maps to asset number i + 1, so index 0 of category 3 is compared
                // with "stickers/t3/1".
                assertTrue(stickers.get(i).loadFullBitmap().sameAs(asset(category, i + 1)));
            }
        }
    }

    private Bitmap asset(int category, int number) {
        // The path carries only category and number; "_full" and ".png" go to the loader as
        // separate arguments.
        return EncryptedAssetLoader.loadEncryptedBitmap(context, "stickers/t" + category + "/" + number,
                "_full", ".png");
    }
}
