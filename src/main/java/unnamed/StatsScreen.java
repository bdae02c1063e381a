package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Three-row screen showing AppData.bytesSent, bytesReceived and bytesTotal divided by 1000, each
 * followed by unitSuffix.
 */
final public class StatsScreen extends ItemList {
	private int sent = 0;
	private int received = 0;
	private int total = 0;

	/* The contents of this screen */
	private String labelSent = Labels.statsLabels[0];
	private String labelReceived = Labels.statsLabels[1];
	private String labelTotal = Labels.statsLabels[2];
	private String unitSuffix = Labels.statsLabels[3];

	/**
	 * Create a new stats screen.
	 * 
	 * @param parent
	 *            the canvas this screen belongs to
	 */
	public StatsScreen(final MainCanvas parent) {
		super(parent);

		title = "Data";
		panelTitle = Labels.statsTitle;
	}

	public final void onLeftKey() {
		/* Reset the counters, refresh and save the settings */
		AppData.bytesSent = 0;
		AppData.bytesReceived = 0;
		AppData.bytesTotal = 0;
		// The values are zeroed before refreshAll and saveSettings so both see the reset values.
		host.refreshAll();
		AppData.saveSettings();
	}

	public final void onRightKey() {
		host.closeSubScreen();
	}

	public final void paint(final Graphics g) {
		super.paint(g);

		/* each row: label on the left, value with unit on the right */
		short ypos = (short) (itemY + ScreenLayout.rowSpacing * (0 - topIndex));
		// Integer division: 2500 gives 2.
		sent = AppData.bytesSent / 1000;
		received = AppData.bytesReceived / 1000;
		total = AppData.bytesTotal / 1000;

		String valueText = new StringBuffer().append(sent).append(
				unitSuffix).toString();
		// The label gets the width left after the value and 10-pixel margins on both sides, e.g.
		// width 200 and a value 30 wide leave 150.
		String labelText = ChatUtils.truncateText(labelSent, width
				- UiStyle.fontSmall.stringWidth(valueText) - 20, UiStyle.fontSmall,
				3);
		DrawUtil.drawText(g, labelText, panelX + 10, ypos, UiStyle.fontSmall,
				0x333333, Graphics.LEFT);
		DrawUtil.drawText(g, valueText, panelX + width - 10, ypos,
				UiStyle.fontSmall, 0x333333,
				Graphics.RIGHT);

		// Row i sits at itemY + rowSpacing * (i - topIndex), so scrolling moves rows above itemY;
		// the short cast wraps values beyond 32767.
		ypos = (short) (itemY + ScreenLayout.rowSpacing * (1 - topIndex));
		valueText = new StringBuffer().append(received).append(unitSuffix)
				.toString();
		labelText = ChatUtils.truncateText(labelReceived, width
				- UiStyle.fontSmall.stringWidth(valueText) - 20, UiStyle.fontSmall,
				3);
		DrawUtil.drawText(g, labelText, panelX + 10, ypos, UiStyle.fontSmall,
				0x333333, Graphics.LEFT);
		DrawUtil.drawText(g, valueText, panelX + width - 10, ypos,
				UiStyle.fontSmall, 0x333333,
				Graphics.RIGHT);

		ypos = (short) (itemY + ScreenLayout.rowSpacing * (2 - topIndex));
		valueText = new StringBuffer().append(total).append(unitSuffix)
				.toString();
		labelText = ChatUtils.truncateText(labelTotal, width
				- UiStyle.fontSmall.stringWidth(valueText) - 20, UiStyle.fontSmall,
				3);
		DrawUtil.drawText(g, labelText, panelX + 10, ypos, UiStyle.fontSmall,
				0x333333, Graphics.LEFT);
		DrawUtil.drawText(g, valueText, panelX + width - 10, ypos,
				UiStyle.fontSmall, 0x333333,
				Graphics.RIGHT);

		DrawUtil.drawStatusText(g);
	}
}
