/*
 * Waiting screen: the inherited banner panel cycles through the splash lines under a "Please wait"
 * status, with the network icon centred at one third of the height. A network error popup, when
 * present, is painted instead of the slider.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends ScrollingBannerPanel {

	public SplashScreen(MainCanvas parent) {
		super(parent);
		
		statusText = "Please wait";
		items = Labels.splashLines;
		labels = Labels.splashKeys;
		frame = null;
		frames = null;
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		
		g.drawImage(Icons.networkIcon, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);
		
		if (host.popup instanceof NetworkErrorScreen) {
			host.popup.paint(g);
			return;
		}
		drawSlider(g);
	}
	
	protected final void drawText(Graphics g) {
		super.drawText(g);
		// The next line is chosen at slider offsets 0 and 50 and wraps by the line count, so with
		// 3 lines index 2 becomes 0.
		if (sliderOffset == 0) {
			index++;
			index %= Labels.splashLines.length;
			return;
		}
		if (sliderOffset == 50) {
			index++;
			index %= Labels.splashLines.length;
		}
	}
	
	/**
	 * Keys are ignored on this screen.
	 */
	public final void handleKey(int keyCode) {}
}
