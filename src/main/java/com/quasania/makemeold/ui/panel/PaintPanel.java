package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The brush controls: home, tools, share and save show.
 */
public class PaintPanel extends PanelState {
    public PaintPanel() {
        super(VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE);
    }
}
