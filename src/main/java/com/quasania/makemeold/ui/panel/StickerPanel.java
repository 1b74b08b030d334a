package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The sticker categories: home, tools, share and save show.
 */
public class StickerPanel extends PanelState {
    public StickerPanel() {
        super(VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE);
    }
}
