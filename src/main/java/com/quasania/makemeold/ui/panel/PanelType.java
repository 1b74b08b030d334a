package com.quasania.makemeold.ui.panel;

/**
 * The panels the editor can show, one at a time.
 */
public enum PanelType {
    StickerPanel,
    StickerListPanel,
    PaintPanel,
    TextPanel,
    FilterPanel,
    ConfirmPanel
}
