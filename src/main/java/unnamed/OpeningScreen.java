/*
 * Offers the opening-screen choices as a radio list: the left key records the highlighted row in
 * AppData.openingScreen, the right key saves settings and closes, and drawItem marks the recorded
 * row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Radio-button list whose chosen row is stored as AppData.openingScreen.
 */
public final class OpeningScreen extends ItemList {
    public OpeningScreen(final MainCanvas canvas) {
        super(canvas);
        this.panelTitle = "Opening Screen";
        this.items = Labels.openingScreenOptions;
        this.labels = Labels.openingScreenKeys;
    }

    /**
     * Left and right hooks are left empty here.
     */
    final void onLeft() {
    }

    final void onRight() {
    }

    public final void onLeftKey() {
        // Kept in memory only until onRightKey calls saveSettings.
        AppData.openingScreen = this.selectedIndex;
    }

    public final void onRightKey() {
        AppData.saveSettings();
        this.host.closeSubScreen();
    }

    public final void drawItem(final Graphics g, final int count, final int index) {
        super.drawItem(g, count, index);
        // Radio buttons sit at three quarters of the screen width, e.g. x 180 on a 240-pixel
        // screen.
        final short radioX = (short) (3 * ScreenLayout.screenWidth / 4);
        final short radioY = (short) (this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex));
        g.drawImage(Icons.radioButton, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        if (AppData.openingScreen == index) {
            // The checked image is drawn over the plain one only for the recorded row.
            g.drawImage(Icons.radioButtonChecked, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        }

    }
}
