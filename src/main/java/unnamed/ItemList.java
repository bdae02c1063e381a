package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item list with view scrolling. Defines a scrolling collection of strings.
 * Items start at a start X,Y position and continue down a row at a time.
 * A scroll bar is drawn if the number of items > number of visible items.
 *
 */
public class ItemList extends TitledPanel {
    /** Currently selected item index */
    protected int selectedIndex = 0;
    /** Top item index displayed in view */
    protected int topIndex = 0;
    /** Relative vertical row position.  First item is always at zero. */
    protected int rowOffset = 0;
    /** Item text to display. Items are drawn using the "small" font */
    protected String[] items = null;
    /** X coordinate of item text */
    protected int itemX;
    /** Y coordinate of first item */
    protected int itemY;
    /** X of the icon drawn before a row (left of itemX) */
    protected int leadingIconX;
    /** Maximum number of visible items at once */
    protected int visibleCount;
    /** Alternate white and grey strips */
    protected boolean stripedRows;
    private Image[] selectionIcons = null;
    private Image[] rowIcons = null;

    /**
     * Constructs a new item list
     *
     * @param screen the owning canvas
     */
    public ItemList(final MainCanvas screen) {
        super(screen);
        itemX = ScreenLayout.wideColumnX;
        leadingIconX = itemX - Icons.onlineIcon.getWidth();
        itemY = panelY + 1 + (ScreenLayout.rowSpacing << 1);
        visibleCount = ScreenLayout.visibleRows;
        anchor = ScreenLayout.defaultAlign;
        stripedRows = true;
    }

    final void stopThread() {
        items = null;
    }

    public void paint(final Graphics g) {
        super.paint(g);
        if (items != null) {
            drawItems(g);
            if (items.length > visibleCount && hasFocus) {
                final int scrollY = itemY - (int) (ScreenLayout.rowSpacing * 0.8) + 1;
                DrawUtil.drawScrollBar(g, ScreenLayout.topRightX - 1, scrollY, height - (scrollY - panelY) - 3,
                        visibleCount, topIndex, items.length);
            }
        }

        DrawUtil.drawStatusText(g);
    }

    void onActivate() {
        this.onLeftKey();
    }

    boolean onUp() {
        if (items != null) {
            if (selectedIndex > 0) {
                selectedIndex--;
                if (rowOffset == 0) {
                    topIndex--;
                    if (topIndex < 0) {
                        topIndex = 0;
                    }
                } else {
                    rowOffset--;
                }
            } else { // wrap bottom
                selectedIndex = items.length - 1;
                if (items.length - visibleCount > 0) {
                    topIndex = items.length - visibleCount;
                } else {
                    topIndex = 0;
                }
                if (items.length <= visibleCount) {
                    rowOffset = (items.length) - 1;
                } else {
                    rowOffset = visibleCount - 1;
                }
            }
            return true;
        }
        return false;
    }

    boolean onDown() {
        if (items != null) {
            if (selectedIndex < items.length - 1) {
                selectedIndex++;
                if (selectedIndex == topIndex + visibleCount) {
                    topIndex++;
                } else {
                    rowOffset++;
                }
            } else { // wrap top
                selectedIndex = 0;
                topIndex = 0;
                rowOffset = 0;
            }
            return true;
        }
        return false;
    }

    void onLeft() {
        if (items != null) {
            int qty = 4;
            if (selectedIndex - qty < 0) {
                qty = selectedIndex;
            }
            while (qty != 0) {
                if (onUp()) {
                    qty--;
                }
            }
        }
    }

    void onRight() {
        if (items != null) {
            short qty = 4;
            if (selectedIndex + qty >= items.length - 1) {
                qty = (short) (items.length - selectedIndex - 1);
            }
            while (qty != 0) {
                if (onDown()) {
                    qty--;
                }
            }
        }
    }

    void drawItems(final Graphics g) {
        int qty = visibleCount;
        if (items.length < visibleCount) {
            qty = items.length;
        }
        final int end = topIndex + qty;
        for (int i = topIndex; i < end; i++) {
            if (items[i] != null) {
                drawItem(g, qty, i);
            }
        }
    }

    public void drawItem(final Graphics g, int count, int i) {
        final short idx = (short) (i - topIndex);
        int y = itemY + ScreenLayout.rowSpacing * idx;

        // selected item
        if (i == selectedIndex && stripedRows && hasFocus) {
            DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, ScreenLayout.contentRight - 1, ScreenLayout.rowSpacing, 0, 0);
            DrawUtil.drawText(g, items[i], itemX, y, UiStyle.fontSmall, 16777215, anchor);
        } // striped row
        else if (i % 2 == 0 && stripedRows) {
            DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, ScreenLayout.contentRight - 1, ScreenLayout.rowSpacing, 0, 15658734);
            DrawUtil.drawText(g, items[i], itemX, y, UiStyle.fontSmall, 3355443, anchor);
        } else {
            DrawUtil.drawText(g, items[i], itemX, y, UiStyle.fontSmall, 3355443, anchor);
        }
    }
}
