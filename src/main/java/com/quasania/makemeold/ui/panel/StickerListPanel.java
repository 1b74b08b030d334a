package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The stickers of one category: back leads to the categories; the tools hide.
 */
public class StickerListPanel extends PanelState {
    public StickerListPanel() {
        super(GONE, VISIBLE, GONE, VISIBLE, VISIBLE);
    }
}
