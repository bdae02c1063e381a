package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Settings screen for "My Visibility".
 * <p>
 * Shows a 3-row radio list built from {@code Labels.visibilityLabels}. Choosing a row
 * updates {@code AppData.myVisibility} and triggers a POST to {@code set_status.php}.
 * The third row also draws a scrolling status text from {@code Labels.statusLabels}.
 */
public final class VisibilityScreen extends ItemList {
    /** Screen id to which the right softkey navigates. */
    public static short returnScreenId = 216;

    private ScrollingText statusRenderer;

    /** The level before the last choice, set back when the server does not take the choice. */
    private int previousLevel;

    /**
     * Creates the visibility settings list.
     *
     * @param owner host canvas
     */
    public VisibilityScreen(MainCanvas owner) {
        super(owner);
        this.panelTitle = "My Visibility";

        // Row labels
        this.items = Labels.visibilityLabels;
        this.labels = Labels.visibilityKeys;

        statusRenderer = new ScrollingText(owner);
    }

    /**
     * Left softkey applies the chosen row: row 0 sets {@code AppData.myVisibility} to 1,
     * row 1 to 2 and row 2 to 0, then starts the worker. If the level is already set,
     * shows an info alert.
     */
    public final void onLeftKey() {
        previousLevel = AppData.myVisibility;
        switch(selectedIndex) {
            case 0:
                if(AppData.myVisibility != 1) {
                    AppData.myVisibility = 1;
                    this.threadEnabled = true;
                    this.startThread(); // triggers run()
                } else {
                    host.showAlert("Your visibility is already " + items[selectedIndex], "Info");
                }
                break;
            case 1:
                if(AppData.myVisibility != 2) {
                    AppData.myVisibility = 2;
                    this.threadEnabled = true;
                    this.startThread(); // triggers run()
                } else {
                    host.showAlert("Your visibility is already " + items[selectedIndex], "Info");
                }
                break;
            case 2:
                if(AppData.myVisibility != 0) {
                    AppData.myVisibility = 0;
                    this.threadEnabled = true;
                    this.startThread(); // triggers run()
                } else {
                    host.showAlert("Your visibility is already " + items[selectedIndex], "Info");
                }
                break;
        }
    }

    /**
     * Right softkey navigates to the configured {@link #returnScreenId}.
     */
    public final void onRightKey() {
        host.navigate(returnScreenId);
    }

    /**
     * Persists the chosen visibility level to the backend:
     * POST {@code set_status.php} with {@code PHPSESSID} and {@code ss=&lt;myVisibility&gt;}.
     * On success shows a completion toast; otherwise the level goes back to the one
     * before; -1 navigates to screen 307; a failed request shows a network error.
     */
    public final void run() {
        host.showToast("Changing info...", false, false);

        try {
            final String params = "PHPSESSID=" + AppData.sessionId + "&ss=" + AppData.myVisibility;
            final String result = HttpHelper.post("http://www.service.example/mob/v0242/set_status.php", params, true);
            JsonObject response = new JsonObject(result);

            int r = response.getInt("r");
            host.closeSplash();

            if(r == 0) { // 0 → success
                host.showToast("Info changed.", true, true);
            } else {
                AppData.myVisibility = previousLevel;
                switch(r) {
                    case -1: // session invalid
                        host.navigate((short) 307);
                        host.closeSubScreen();
                        break;
                    default:
                        break;
                }
            }
        } catch(Exception e) {
            AppData.myVisibility = previousLevel;
            host.closeSplash();
            host.showAlert("Network not available. Please check your internet configuration.", "Error");
            host.closeSubScreen();
        }
    }

    /**
     * Draws a row with its radio glyph and leading icon; row 2 also draws the
     * scrolling status text for the selected row.
     */
    public final void drawItem(Graphics g, int count, int index) {
        super.drawItem(g, count, index);

        // Radio glyph (draw base, then overlay checked variant if selected)
        final short radioX = (short)(ScreenLayout.screenWidth * 3 / 4); // radio base X
        final short radioY = (short)(this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex));
        g.drawImage(Icons.radioButton, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);

        // Selected radio (mirrors the state switches above)
        if(AppData.myVisibility == 1 && index == 0) {
            g.drawImage(Icons.radioButtonChecked, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        } else if(AppData.myVisibility == 2 && index == 1) {
            g.drawImage(Icons.radioButtonChecked, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        } else if(AppData.myVisibility == 0 && index == 2) {
            g.drawImage(Icons.radioButtonChecked, radioX, radioY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Leading row icon.
        final short iconX = (short)ScreenLayout.iconColumnX;
        final short iconY = (short)(this.itemY + ScreenLayout.rowSpacing * (index - this.topIndex));
        if(items[index].equals(Labels.visibilityLabels[0])) {
            g.drawImage(Icons.onlineIcon, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
        } else if(items[index].equals(Labels.visibilityLabels[1])) {
            g.drawImage(Icons.userOnlineIcon, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
        } else if(items[index].equals(Labels.visibilityLabels[2])) {
            g.drawImage(Icons.userUndercoverIcon, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The third row also renders the status text.
        if(index == 2) {
            final int textWidth = this.width - 6;
            final int textX = this.panelX + 3;
            final int textY = iconY + ScreenLayout.rowSpacing * 2;
            final Font font = UiStyle.fontBold;

            statusRenderer.drawScrolling(g, Labels.statusLabels[selectedIndex],
                                         textWidth, textX, textY, font, 0x333333,
                                         ScreenLayout.scrollStep, this.hasFocus);
        }
    }

    final void onLeft() {
    }

    final void onRight() {
    }
}
