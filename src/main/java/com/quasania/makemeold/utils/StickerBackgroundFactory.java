package com.quasania.makemeold.utils;

import android.content.Context;

import com.quasania.makemeold.action.StickerButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sticker buttons of a category from its assets, stickers/t&lt;category&gt;/1 to count.
 */
public class StickerBackgroundFactory {
    public static List<StickerButton> createStickers(Context context, int category, int count) {
        List<StickerButton> stickers = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            stickers.add(new StickerButton(context, "stickers/t" + category + "/" + i));
        }
        return stickers;
    }
}
