/*
 * Sets the app up on the first startApp and afterwards only toggles pause state. The first start
 * gets the Display, shows a splash image if its resource loads, builds the MainCanvas and clears
 * firstRun. Later starts refresh the display and clear the canvas's paused flag, which pauseApp
 * sets. setFirstRun can force the full setup again on the next start.
 */
package org.torvevio.nulaz;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.SplashCanvas;

public class Nulaz extends MIDlet {

	private MainCanvas controller = null;
	public Display display;
	private boolean firstRun = true;


	protected void startApp() {
		if (firstRun == true) {
			display = Display.getDisplay(this);
			Image splashImage = null;
			try {
				splashImage = Image.createImage("/org/torvevio/nulaz/images/common/nulazAppLogo.png");
				final SplashCanvas canvas = new SplashCanvas(splashImage);
				display.setCurrent(canvas);
				canvas.repaint();
			} catch (final Exception e) {
				// the splash screen is optional
			}
			splashImage = null;
			System.gc();

			// Built only after the splash has been made current and the local image reference
			// dropped.
			this.controller = new MainCanvas(this, display);
			this.firstRun = false;
		} else {
			// dette kjører når appen minimeres og deretter gjenåpnes.

			display = Display.getDisplay(this);
			this.controller.paused = false;
		}

	}

	public void setFirstRun(boolean status) {
		this.firstRun = status;
	}

	protected void pauseApp() {
		this.controller.paused = true;

	}

	protected void destroyApp(boolean unconditional) {
		this.controller = null;

	}

	public void exit() {
		this.notifyDestroyed();
	}

}
