package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start-up canvas showing one image centred on white, until MainCanvas takes the display.
 */
public final class SplashCanvas extends Canvas {
	private final Image image;

	public SplashCanvas(Image image) {
		this.image = image;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null)
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
