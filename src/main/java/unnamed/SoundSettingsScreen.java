/*
 * Settings list with two on/off groups, buddy sound and message sound. Rows 0 and 3 are headings
 * and rows 1, 2, 4 and 5 are options. onUp and onDown step over row 3 and wrap, so the cursor
 * stays on option rows. Choosing an option writes the matching AppData flag at once, and the right
 * key saves the settings and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundSettingsScreen extends ItemList {

	/**
	 * Maps the selected row to a flag; any other index, such as a heading row, turns both sounds
	 * off. refreshAll is called after every change.
	 */
	private void applySoundSettings() {
		switch (selectedIndex) {
			case 1:
				AppData.onlineSound = true;
				break;
			case 2:
				AppData.onlineSound = false;
				break;
			case 4:
				AppData.messageSound = true;
				break;
			case 5:
				AppData.messageSound = false;
				break;
			default:
				AppData.onlineSound = false;
				AppData.messageSound = false;
		}
		host.refreshAll();
	}
	public SoundSettingsScreen(MainCanvas host) {
		super(host);

		panelTitle = "Sound";
		labels = Labels.onOffKeys;
		selectedIndex = 1;
		topIndex = 0;
		rowOffset = 1;

		items = new String[] {
			"Buddy Sound", Labels.onOffLabels[0], Labels.onOffLabels[1],
			"Message Sound", Labels.onOffLabels[0], Labels.onOffLabels[1]
		};

		anchor = Graphics.LEFT;
	}

	final void drawItems(Graphics g) {
		super.drawItems(g);
	}

	public final void drawItem(Graphics g, int count, int index) {
		short x = (short) ScreenLayout.iconColumnX;
		// Rows are spaced rowSpacing apart from itemY, counted from the first visible row: index 4
		// with topIndex 0 sits at itemY + 88.
		short y = (short) (itemY + (ScreenLayout.rowSpacing * (index - topIndex)));

		switch (index) {
		case 0:
			DrawUtil.drawText(g, "Buddy Sound", x, y, UiStyle.fontSmall, 3355443, anchor);
			break;
		case 1:
			// The selected option is highlighted only when stripedRows and hasFocus are both set;
			// otherwise it is drawn in the same color as the headings.
			if (index == selectedIndex && stripedRows && hasFocus)
            {
               DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, (ScreenLayout.contentRight - 1), ScreenLayout.rowSpacing, 0, 0);
               DrawUtil.drawText(g, Labels.onOffLabels[0], itemX, y, UiStyle.fontSmall, 16777215, anchor);
            }
            else
               DrawUtil.drawText(g, Labels.onOffLabels[0], itemX, y, UiStyle.fontSmall, 3355443, anchor);

			// The empty radio is always drawn, and the checked one is drawn over it when this
			// option matches AppData.onlineSound; rows 2, 4 and 5 do the same for their own
			// option.
			g.drawImage(Icons.radioButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (AppData.onlineSound)
				g.drawImage(Icons.radioButtonChecked, x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 2:
			if (index == selectedIndex && stripedRows && hasFocus)
            {
               DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, (ScreenLayout.contentRight - 1), ScreenLayout.rowSpacing, 0, 0);
               DrawUtil.drawText(g, Labels.onOffLabels[1], itemX, y, UiStyle.fontSmall, 16777215, anchor);
            }
            else
               DrawUtil.drawText(g, Labels.onOffLabels[1], itemX, y, UiStyle.fontSmall, 3355443, anchor);

			g.drawImage(Icons.radioButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (!AppData.onlineSound)
				g.drawImage(Icons.radioButtonChecked, x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 3:
			DrawUtil.drawText(g, "Message Sound", x, y, UiStyle.fontSmall, 3355443, anchor);
			break;
		case 4:
			if (index == selectedIndex && stripedRows && hasFocus)
            {
               DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, (ScreenLayout.contentRight - 1), ScreenLayout.rowSpacing, 0, 0);
               DrawUtil.drawText(g, Labels.onOffLabels[0], itemX, y, UiStyle.fontSmall, 16777215, anchor);
            }
            else
               DrawUtil.drawText(g, Labels.onOffLabels[0], itemX, y, UiStyle.fontSmall, 3355443, anchor);

			g.drawImage(Icons.radioButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (AppData.messageSound)
				g.drawImage(Icons.radioButtonChecked, x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 5:
			if (index == selectedIndex && stripedRows && hasFocus)
            {
               DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, (ScreenLayout.contentRight - 1), ScreenLayout.rowSpacing, 0, 0);
               DrawUtil.drawText(g, Labels.onOffLabels[1], itemX, y, UiStyle.fontSmall, 16777215, anchor);
            }
            else
               DrawUtil.drawText(g, Labels.onOffLabels[1], itemX, y, UiStyle.fontSmall, 3355443, anchor);

			g.drawImage(Icons.radioButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (!AppData.messageSound)
				g.drawImage(Icons.radioButtonChecked, x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
	}

	final void onActivate() {
		applySoundSettings();
	}

	public final void onLeftKey() {
		applySoundSettings();
	}

	/**
	 * Only this key persists the choices; onActivate and onLeftKey change AppData without saving.
	 */
	public final void onRightKey() {
		AppData.saveSettings();
		host.closeSubScreen();
	}

	final boolean onDown() {
		if (items != null) {
			// From 2 the next row would be heading 3, so the cursor jumps to 4; from 5, the last
			// row, it wraps to 1 with the window back at the top.
			if (selectedIndex < items.length - 1) {
				// skip the "Message Sound" heading row
				if (selectedIndex + 1 == 3)
					selectedIndex += 2;
				else
					selectedIndex++;
				// Scrolls the window one row when the cursor reaches the slot just past it;
				// otherwise it moves the cursor's offset within the window.
				if (selectedIndex == topIndex + visibleCount) {
					topIndex++;
				} else {
					rowOffset++;
				}
			} else {
				selectedIndex = 1;
				topIndex = 0;
				rowOffset = 1;
			}
			return true;
		}
		return false;
	}
	final boolean onUp() {
		if (items != null) {
			if (selectedIndex > 1) {
				// skip the "Message Sound" heading row
				if (selectedIndex - 1 == 3)
					selectedIndex -= 2;
				else
					selectedIndex--;

				if (rowOffset == 0) {
					topIndex--;
				} else {
					rowOffset--;
				}
			} else {
				// Wrapping from row 1 to row 5: with visibleCount 4 this gives topIndex 2 and
				// rowOffset 3, the last slot; with 6 or more rows visible it gives topIndex 0 and
				// rowOffset 5.
				selectedIndex = items.length - 1;
				topIndex = (items.length - visibleCount > 0) ? items.length - visibleCount : 0;
				rowOffset = (items.length <= visibleCount ? items.length - 1 : visibleCount - 1);
			}

			return true;
		}
		return false;
	}
}
