package com.quasania.makemeold.ui.panel;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The filter strip: home, tools, share and save show.
 */
public class FilterPanel extends PanelState {
    public FilterPanel() {
        super(VISIBLE, GONE, VISIBLE, VISIBLE, VISIBLE);
    }
}
