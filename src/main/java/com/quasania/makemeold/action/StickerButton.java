/*
 * Builds the button face for one sticker asset. The off-state bitmap is loaded once through
 * EncryptedAssetLoader. A layered drawable places select_stickers on top of that bitmap, and a
 * state list shows the layered version while pressed and the plain bitmap otherwise. The larger
 * full bitmap is loaded only on request, and the selected flag is kept on its own without changing
 * either drawable.
 */
package com.quasania.makemeold.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.quasania.makemeold.R;
import com.quasania.makemeold.util.EncryptedAssetLoader;

public class StickerButton {

    private final Context context;
    private final String assetName;
    private final Bitmap offBitmap;

    private final Drawable layerDrawable;
    private final Drawable stateDrawable;

    private boolean selected;

    public StickerButton(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
        // This must be loaded before the two builders run, because each of them wraps offBitmap in
        // a new BitmapDrawable.
        this.offBitmap = EncryptedAssetLoader.loadEncryptedBitmap(context, assetName, "_off", ".png");
        this.layerDrawable = buildLayerDrawable(context);
        // This must follow buildLayerDrawable, because the pressed state reuses the layerDrawable
        // field, which would otherwise still be null here.
        this.stateDrawable = buildStateDrawable(context);
        selected = false;
    }

    private LayerDrawable buildLayerDrawable(Context context) {
        Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.select_stickers);
        Drawable[] layers = new Drawable[]{
                new BitmapDrawable(context.getResources(), offBitmap),
                pressedDrawable
        };
        return new LayerDrawable(layers);
    }

    private StateListDrawable buildStateDrawable(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A state list picks the first entry that matches. The pressed entry therefore goes first,
        // and the empty state set, which matches any state, serves as the fallback.
        stateListDrawable.addState(
                new int[]{android.R.attr.state_pressed},
                layerDrawable
        );
        stateListDrawable.addState(
                new int[]{},
                new BitmapDrawable(context.getResources(), offBitmap)
        );
        return stateListDrawable;
    }

    /**
     * Reads the asset again with the _full suffix on every call; nothing is cached, so callers
     * should keep the result if they need it more than once.
     */
    public Bitmap loadFullBitmap() {
        return EncryptedAssetLoader.loadEncryptedBitmap(context, assetName, "_full", ".png");
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getLayerDrawable() {
        return layerDrawable;
    }

    public Drawable getStateDrawable() {
        return stateDrawable;
    }

    public boolean isSelected() {
        return selected;
    }
}
