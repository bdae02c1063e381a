/*
 * Six-row radio list. Rows 1 and 2 set onlineVibration on or off, and rows 4 and 5 set
 * messageVibration. FIRE or the left key writes the flag into AppData at once and refreshes. The
 * right key saves the settings and closes the subscreen. Up and down wrap around and skip the
 * heading row 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Subscreen 215, the vibration twin of SoundSettingsScreen: vibrate when a friend comes online
 * (AppData.onlineVibration) and on a new message (AppData.messageVibration). Rows 0 and 3 are headings.
 */
public final class VibrationMenu extends ItemList {

	private void applyVibrationSettings() {
		// onUp and onDown only move selectedIndex among 1, 2, 4 and 5, so the headings never reach
		// this switch.
		switch (selectedIndex) {
			case 1:
				AppData.onlineVibration = true;
				break;
			case 2:
				AppData.onlineVibration = false;
				break;
			case 4:
				AppData.messageVibration = true;
				break;
			case 5:
				AppData.messageVibration = false;
				break;
		}
		host.refreshAll();
	}

	public VibrationMenu(MainCanvas host) {
		super(host);

		panelTitle = "Vibration";
		labels = Labels.onOffKeys;
		// Starts on the first selectable row.
		selectedIndex = 1;
		topIndex = 0;
		rowOffset = 1;

		items = new String[] {
			"Buddy Vibration", Labels.onOffLabels[0], Labels.onOffLabels[1],
			"Message Vibration", Labels.onOffLabels[0], Labels.onOffLabels[1]
		};

		anchor = Graphics.LEFT;
	}

	public final void drawItem(Graphics g, int count, int index) {
		short x = (short) ScreenLayout.iconColumnX;
		short y = (short) (itemY + (ScreenLayout.rowSpacing * (index - topIndex)));

		if (index == 0 || index == 3) {
			DrawUtil.drawText(g, items[index], x, y, UiStyle.fontSmall, 3355443, anchor);
			return;
		}
		// The highlight is drawn only when stripedRows is set and the list has focus.
		if (index == selectedIndex && stripedRows && hasFocus) {
			DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth / 2, y, (ScreenLayout.contentRight - 1), ScreenLayout.rowSpacing, 0, 0);
			DrawUtil.drawText(g, items[index], itemX, y, UiStyle.fontSmall, 16777215, anchor);
		} else
			DrawUtil.drawText(g, items[index], itemX, y, UiStyle.fontSmall, 3355443, anchor);

		// rows 1 and 4 are "On", rows 2 and 5 "Off"
		boolean on = index < 3 ? AppData.onlineVibration : AppData.messageVibration;
		g.drawImage(Icons.radioButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
		// The radio is checked when the flag matches the row's meaning. With onlineVibration
		// false, row 2 gives false == false, so it is checked.
		if (on == (index == 1 || index == 4))
			g.drawImage(Icons.radioButtonChecked, x, y, Graphics.VCENTER | Graphics.HCENTER);
	}

	final void onActivate() {
		applyVibrationSettings();
	}

	public final void onLeftKey() {
		applyVibrationSettings();
	}

	public final void onRightKey() {
		// Selections already changed AppData live; only this key stores them.
		AppData.saveSettings();
		host.closeSubScreen();
	}

	final boolean onDown() {
		if (selectedIndex < items.length - 1) {
			// skip the "Message Vibration" heading row
			selectedIndex += selectedIndex + 1 == 3 ? 2 : 1;
			rowOffset = selectedIndex - topIndex;
		} else {
			// The last row wraps to row 1. rowOffset 1 matches topIndex 0.
			selectedIndex = 1;
			rowOffset = 1;
		}
		return true;
	}

	final boolean onUp() {
		if (selectedIndex > 1) {
			// From row 4 the selection skips back to 2; from row 1 it wraps to row 5.
			selectedIndex -= selectedIndex - 1 == 3 ? 2 : 1;
		} else {
			selectedIndex = items.length - 1;
		}
		rowOffset = selectedIndex - topIndex;
		return true;
	}
}
