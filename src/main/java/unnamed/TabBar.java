package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tab selector rendered as a segmented row at the top of the list.
 * <p>
 * Draws rounded tabs, highlights {@code selectedTab} and clears a strip below
 * the tabs before drawing the status text.
 * <p>
 * Navigation is implemented by overriding {@link #onLeft()} and {@link #onRight()},
 * which cycle {@code selectedTab} within {@link #tabLabels}.
 */
public class TabBar extends ItemList {
    /** Tab labels. */
    public String[] tabLabels = null;

    /** Currently selected tab (0-based). */
    public short selectedTab = 0;

    /**
     * Creates the tab bar and reserves vertical space for the tab row.
     *
     * @param owner host {@link MainCanvas} used for layout/painting services
     */
    public TabBar(MainCanvas owner) {
        super(owner);

        // Push the list content down to leave room for the tabs row.
        this.itemY += ScreenLayout.tabHeight;

        // And reduce how many rows can be shown.
        this.visibleCount -= 2;
    }

    /**
     * Paints the tab row and the status line:
     * <ol>
     *   <li>Solid gray strip behind the tab row.</li>
     *   <li>Tabs; the active one is white-filled and bordered; others are dark.</li>
     *   <li>A white strip below the tabs and the status text
     *       (via {@link DrawUtil#drawStatusText(Graphics)}).</li>
     * </ol>
     */
    public void paint(Graphics g) {
        super.paint(g);

        // Gray band where tabs sit.
        g.setColor(0x999999);
        g.fillRect(panelX + 1, panelY + (int)(ScreenLayout.rowSpacing * 1.2), width - 1, ScreenLayout.tabHeight);

        // --- Tabs ---
        {
            // top/left anchors for tab row
            final int topTab = (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + 5);
            final int topWhite = (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + 5);
            int leftTab = panelX + 5;

            int tabHeight = ScreenLayout.tabHeight + 3;
            int labelPad = 5;       // per-side extra padding for label

            for(int i = 0, len = tabLabels.length; i < len; i++) {
                // px width of this label (+ pad)
                int labelPx = UiStyle.fontSmall.stringWidth(tabLabels[i]) + labelPad * 2;

                if(i == selectedTab) {
                    g.setColor(0x000000);
                    g.drawLine(panelX,                    (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + tabHeight),
                                leftTab - 1,                    (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + tabHeight));
                    g.drawLine(leftTab + labelPx,              (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + tabHeight),
                                width + panelX,  (ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + tabHeight));

                    // white active tab with a square lower half
                    g.setColor(0xffffff);
                    g.fillRoundRect(leftTab, topWhite + 1, labelPx, tabHeight, 7, 7);
                    g.fillRect(leftTab, topWhite + tabHeight / 2, labelPx, tabHeight / 2 + 2);

                    // label text
                    DrawUtil.drawText(g, tabLabels[i], labelPx / 2 + leftTab, topTab + tabHeight / 2,
                                      UiStyle.fontSmall, 0x333333,
                                      Graphics.HCENTER);

                    // outline
                    g.setColor(0x000000);
                    g.drawRoundRect(leftTab, topWhite + 1, labelPx, tabHeight - 2, 7, 7);
                } else {
                    // inactive tab
                    g.setColor(0x333333);

                    g.fillRoundRect(leftTab, topWhite + 2, labelPx, tabHeight, 7, 7);
                    g.setColor(0x000000);
                    g.fillRect(leftTab, topWhite + 2 + tabHeight / 2, labelPx, tabHeight / 2);
                    g.drawRoundRect(leftTab, topWhite + 2, labelPx, tabHeight - 2, 7, 7);

                    DrawUtil.drawText(g, tabLabels[i], labelPx / 2 + leftTab, topTab + tabHeight / 2,
                                      UiStyle.fontSmall, 0xffffff,
                                      Graphics.HCENTER);
                }

                leftTab += labelPx; // advance to next tab
            }
        }

        // Draw the status text bar under the tabs.
        g.setColor(0xFFFFFF);

        g.fillRect(panelX + 1, ((ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2) + ScreenLayout.tabHeight + 3) + 1, ScreenLayout.contentRight - 1, 20);
        DrawUtil.drawStatusText(g);
    }

    /**
     * Moves selection left (cyclic across {@link #tabLabels}).
     */
    void onLeft() {
        if(selectedTab > 0) {
            selectedTab--;
        } else {
            selectedTab = (short)(tabLabels.length - 1);
        }
    }

    /**
     * Moves selection right (cyclic across {@link #tabLabels}).
     */
    void onRight() {
        if(selectedTab < (tabLabels.length - 1)) {
            selectedTab++;
        } else {
            selectedTab = 0;
        }
    }
}
