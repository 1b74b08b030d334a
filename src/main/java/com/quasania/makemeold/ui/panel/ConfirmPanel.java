package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * An element waits to be confirmed or cancelled: every other control hides.
 */
public class ConfirmPanel extends PanelState {
    public ConfirmPanel() {
        super(GONE, GONE, GONE, GONE, GONE);
    }
}
