/*
 * Draws a waiting panel. paint uses the TitledPanel frame when a title is set; otherwise it draws
 * only the soft-key labels, and only while focused. It then draws the status and item lines.
 * drawSlider animates itself: each call moves the slider and requests the next repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Waiting panel: an optional titled frame, a status line, one of the item lines
 * (index picks it) and an optional moving slider.
 */
public class ScrollingBannerPanel extends TitledPanel {
	protected String statusText;
	protected String[] items;
	protected int index = 0;
	/** Slider position from -50 to 50, advanced by drawSlider. */
	protected int sliderOffset = -50;
	protected Image frame;
	protected Image[] frames;

	public ScrollingBannerPanel(MainCanvas host) {
		super(host);
	}

	public void paint(Graphics g) {
		if (panelTitle != null)
			super.paint(g);
		else if (labels != null && hasFocus)
			drawLabels(g);
		drawText(g);
	}

	protected void drawText(Graphics g) {
		// The item line sits two bar heights above centre, and the status line one bar height
		// higher.
		int y = ScreenLayout.centerY - 2 * ScreenLayout.barHeight;
		if (statusText != null)
			DrawUtil.drawText(g, statusText, ScreenLayout.centerX, y - ScreenLayout.barHeight, UiStyle.fontBold, 0x333333, Graphics.HCENTER);
		if (items != null && items[index] != null)
			DrawUtil.drawText(g, items[index], ScreenLayout.centerX, y, UiStyle.fontSmall, 0x333333, Graphics.HCENTER);
	}

	protected void drawSlider(Graphics g) {
		DrawUtil.fillCenteredRect(g, ScreenLayout.centerX, ScreenLayout.centerY, ScreenLayout.trackWidth, ScreenLayout.barHeight, 0xCCCCCC);
		// Maps offset -50..50 across the track minus the slider width. With track 100 and slider
		// 20, offset -50 gives centerX - 40, so the slider's edge touches the track's left end.
		int x = ScreenLayout.centerX + sliderOffset * (ScreenLayout.trackWidth - ScreenLayout.sliderWidth) / 100;
		DrawUtil.fillCenteredRect(g, x, ScreenLayout.centerY, ScreenLayout.sliderWidth, ScreenLayout.barHeight, 0x333333);
		DrawUtil.drawFrame(g, ScreenLayout.centerX, ScreenLayout.centerY, ScreenLayout.trackWidth, ScreenLayout.barHeight, 0);
		sliderOffset += 2;
		// Coming from 48, the slider is drawn at 50; the next step reaches 52 and restarts at -50.
		if (sliderOffset > 50)
			sliderOffset = -50;
		// Avoids stacking repaint requests while one is already pending.
		if (!host.repaintPending)
			host.requestRepaint(40);
	}
}
