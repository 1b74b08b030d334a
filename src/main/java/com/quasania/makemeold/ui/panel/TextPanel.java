package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The fonts: home, tools, share and save show.
 */
public class TextPanel extends PanelState {
    public TextPanel() {
        super(VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE);
    }
}
