/*
 * Holds five visibility values, one per editor control, fixed by each subclass's constructor and
 * read back through getters; nothing changes them later.
 */
package com.quasania.makemeold.ui.panel;

/**
 * The visibility of the editor's home, back, tools, share and save controls while a panel shows.
 */
public abstract class PanelState {
    private final int homeVisibility;
    private final int backVisibility;
    private final int toolsVisibility;
    private final int shareVisibility;
    private final int saveVisibility;

    /**
     * Package-private, so only classes in this package can define a state. Values are stored as
     * given, such as View.VISIBLE or View.GONE.
     */
    PanelState(int homeVisibility, int backVisibility, int toolsVisibility, int shareVisibility,
               int saveVisibility) {
        this.homeVisibility = homeVisibility;
        this.backVisibility = backVisibility;
        this.toolsVisibility = toolsVisibility;
        this.shareVisibility = shareVisibility;
        this.saveVisibility = saveVisibility;
    }

    public int getHomeVisibility() {
        return homeVisibility;
    }

    public int getBackVisibility() {
        return backVisibility;
    }

    public int getToolsVisibility() {
        return toolsVisibility;
    }

    public int getShareVisibility() {
        return shareVisibility;
    }

    public int getSaveVisibility() {
        return saveVisibility;
    }
}
