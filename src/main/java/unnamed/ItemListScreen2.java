package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tabbed main list under the header. selectedTab is the tab; focusIndex is the focused row,
 * scrollOffset the first row shown and windowPos the focused row's place in the window.
 * rebuildList puts the website row first (row 0), then the pinned rows, then listItems.
 */
public abstract class ItemListScreen2 extends BaseCanvas {
	/** Row 0 until the server has sent the sponsor's website row. */
	private static final GeoCache websiteRow = new GeoCache(new Integer(-1), "Goto Website", 5);

	protected String[] tabLabels = null;
	protected int selectedTab = 0;

	protected int focusIndex = 0;
	protected int scrollOffset = 0;
	protected int windowPos = 0;

	protected Vector listItems = null;
	protected GeoCache[] pinnedItems = null;
	protected int itemCount = 0;
	/** Row texts of a screen that paints its own rows. */
	protected String[] itemNames = null;
	protected ScrollingText itemRenderer;

	protected boolean updating = false;
	public boolean dirty = false;
	protected boolean expanded = false;

	public ItemListScreen2(MainCanvas host) {
		super(host);
		labels = Labels.listHeader;
		itemRenderer = new ScrollingText(host);
	}

	/** The right soft key opens the icon menu. */
	public void onRightKey() {
		host.navigate((short) 9);
	}

	protected final void rebuildList() {
		Vector rows = new Vector();
		rows.addElement(AppData.websiteItem != null ? AppData.websiteItem : websiteRow);
		if (pinnedItems != null)
			for (int i = 0; i < pinnedItems.length; i++)
				rows.addElement(pinnedItems[i]);
		if (listItems != null)
			for (int i = 0; i < listItems.size(); i++)
				rows.addElement(listItems.elementAt(i));
		listItems = rows;
		itemCount = rows.size();
	}

	protected int getVisibleCount() {
		return ScreenLayout.visibleRows - 2;
	}

	/** Keeps the focused row inside the window. */
	private void showFocus() {
		int count = getVisibleCount();
		if (focusIndex < scrollOffset)
			scrollOffset = focusIndex;
		else if (focusIndex >= scrollOffset + count)
			scrollOffset = focusIndex - count + 1;
		windowPos = focusIndex - scrollOffset;
	}

	boolean onUp() {
		if (itemCount > 0) {
			if (focusIndex > 0)
				focusIndex--;
			else
				focusIndex = itemCount - 1;
			showFocus();
			return true;
		}
		return false;
	}

	boolean onDown() {
		if (itemCount > 0) {
			if (focusIndex < itemCount - 1)
				focusIndex++;
			else
				focusIndex = 0;
			showFocus();
			return true;
		}
		return false;
	}

	void onLeft() {
		if (tabLabels != null) {
			if (selectedTab > 0)
				selectedTab--;
			else
				selectedTab = tabLabels.length - 1;
			changeTab();
		}
	}

	void onRight() {
		if (tabLabels != null) {
			if (selectedTab < tabLabels.length - 1)
				selectedTab++;
			else
				selectedTab = 0;
			changeTab();
		}
	}

	private void changeTab() {
		focusIndex = 0;
		scrollOffset = 0;
		windowPos = 0;
		onEnter();
	}

	void onActivate() {
		openSelected();
	}

	/** The row action of FIRE; by default the left soft key's. */
	void openSelected() {
		onLeftKey();
	}

	/** Paints the header and the tab row; the rows are painted by paintList. */
	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
		DrawUtil.drawHeader(g, host);

		if (tabLabels != null) {
			int y = ScreenLayout.itemHeight - ScreenLayout.listRowHeight / 2 + 5;
			int h = ScreenLayout.tabHeight + 3;
			int x = ScreenLayout.rowInset + 5;
			g.setColor(0x999999);
			g.fillRect(0, y, ScreenLayout.screenWidth, h);
			for (int i = 0; i < tabLabels.length; i++) {
				int w = UiStyle.fontSmall.stringWidth(tabLabels[i]) + 10;
				g.setColor(i == selectedTab ? 0xFFFFFF : 0x333333);
				g.fillRoundRect(x, y + 2, w, h, 7, 7);
				g.setColor(0x000000);
				g.drawRoundRect(x, y + 2, w, h - 2, 7, 7);
				DrawUtil.drawText(g, tabLabels[i], x + w / 2, y + h / 2, UiStyle.fontSmall,
						i == selectedTab ? 0x333333 : 0xFFFFFF, Graphics.HCENTER);
				x += w;
			}
		}
		DrawUtil.drawStatusText(g);
		super.paint(g);
	}

	/** Paints the rows of listItems in the window, the glyphs through paintItem. */
	protected void paintList(Graphics g) {
		int count = getVisibleCount();
		int end = Math.min(itemCount, scrollOffset + count);
		int textWidth = ScreenLayout.screenWidth - ScreenLayout.barWidth - ScreenLayout.columnStart - 5;

		for (int i = scrollOffset; i < end; i++) {
			GeoCache item = (GeoCache) listItems.elementAt(i);
			int y = ScreenLayout.itemHeight + ScreenLayout.listRowHeight * (i - scrollOffset) + ScreenLayout.contentTop;

			if (i == focusIndex && hasFocus) {
				DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, ScreenLayout.screenWidth, ScreenLayout.listRowHeight, 0, 0x000000);
				itemRenderer.drawScrolling(g, item.name, textWidth, ScreenLayout.columnStart, y, UiStyle.fontBoldSmall, 0xFFFFFF, ScreenLayout.scrollStep, hasFocus);
			} else {
				if (i % 2 == 0)
					DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, ScreenLayout.screenWidth, ScreenLayout.listRowHeight, 0, 0xEEEEEE);
				DrawUtil.drawText(g, ChatUtils.truncateText(item.name, textWidth, UiStyle.fontSmall, 3), ScreenLayout.columnStart, y, UiStyle.fontSmall, 0x333333, Graphics.LEFT);
			}

			if (item.type == 5)
				g.drawImage(Icons.webIcon, ScreenLayout.listIconX, y, Graphics.HCENTER | Graphics.VCENTER);
			else
				paintItem(g, ScreenLayout.listIconX, y, item);
		}

		if (itemCount > count && hasFocus)
			DrawUtil.drawScrollBar(g, ScreenLayout.topRightX, ScreenLayout.itemHeight + ScreenLayout.contentTop - ScreenLayout.listRowHeight / 2,
					count * ScreenLayout.listRowHeight, count, scrollOffset, itemCount);
	}

	/** Draws the glyph of one row, centred on x and y. */
	public void paintItem(Graphics g, int x, int y, Object item) {
	}
}
