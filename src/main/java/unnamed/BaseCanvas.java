/*
 * A base screen that draws soft-key labels at the bottom corners, turns key presses into
 * overridable hooks and can run itself on a worker thread. handleKey first clears the host's
 * paused flag. It then dispatches on the raw key code, then on the game action. stopThread only
 * raises stopRequested, so a run loop must poll that flag to end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas implements Runnable {
	protected MainCanvas host;
	protected Thread thread = null;

	protected volatile boolean stopRequested;
	protected boolean threadEnabled;

	public String[] labels = null;
	public String title;

	public boolean hasFocus;

	public BaseCanvas(MainCanvas host) {
		this.host = host;

		stopRequested = false;
		threadEnabled = false;
		hasFocus = true;
	}

	public void run() {
	}

	/**
	 * Does nothing unless a subclass has set threadEnabled. Each call starts a new thread on this
	 * same Runnable.
	 */
	protected final void startThread() {
		if (threadEnabled) {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * The thread is neither interrupted nor joined. stopRequested is not cleared here, so it stays
	 * true afterwards.
	 */
	void stopThread() {
		if (thread != null) {
			stopRequested = true;
			thread = null;
		}
	}

	public void onLeftKey() {
	}

	public void onRightKey() {
	}

	public void onEnter() {
	}

	public void paint(Graphics g) {
		setFullScreenMode(true);
		if (labels != null && hasFocus)
			drawLabels(g);
	}

	final void drawLabels(Graphics g) {
		if (labels == null)
			return;

		// Entry 0 is the left label and entry 1 the right. An empty string hides that side's bar
		// and text, so both entries must be non-null.
		if (labels[0].length() > 0)
			g.drawImage(Icons.leftSideBar, 0, ScreenLayout.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		if (labels[1].length() > 0)
			g.drawImage(Icons.rightSideBar, ScreenLayout.screenWidth,
					ScreenLayout.screenHeight, Graphics.BOTTOM
							| Graphics.RIGHT);

		int x = ScreenLayout.softKeyWidth / 2;
		int y = ScreenLayout.screenHeight - ScreenLayout.footerHeight / 2;

		// The label is drawn in black one pixel up and left, then in white on top, which gives a
		// shadow. It is centred half a soft-key width from the edge and halfway up the footer.
		if (labels[0].length() > 0) {
			DrawUtil.drawText(g, labels[0], x - 1, y - 1,
					UiStyle.fontBoldSmall, 0x00000000, Graphics.HCENTER);
			DrawUtil.drawText(g, labels[0], x, y, UiStyle.fontBoldSmall,
					0x00FFFFFF, Graphics.HCENTER);
		}

		x = ScreenLayout.screenWidth - ScreenLayout.softKeyWidth / 2;

		if (labels[1].length() > 0) {
			DrawUtil.drawText(g, labels[1], x - 1, y - 1,
					UiStyle.fontBoldSmall, 0x00000000, Graphics.HCENTER);
			DrawUtil.drawText(g, labels[1], x, y, UiStyle.fontBoldSmall,
					0x00FFFFFF, Graphics.HCENTER);
		}
	}

	public void handleKey(int keyCode) {
		int gameAction = getGameAction(keyCode);

		if (host.paused)
			host.paused = false;

		// A key code and its game action both fire for the same press, for example -6 and then
		// whatever getGameAction maps it to.
		switch (keyCode) {
		case -11:
		case -8:
			onRightKey();
			break;
		case -7:
			onRightKey();
			break;
		case -6:
			onLeftKey();
			break;
		// The 0 key clears the displayed screen and reports the app as paused.
		case Canvas.KEY_NUM0:
			host.nulaz.setFirstRun(false);
			host.display.setCurrent(null);
			host.nulaz.notifyPaused();
			break;
		}

		switch (gameAction) {
		case Canvas.UP:
			onUp();
			return;
		case Canvas.DOWN:
			onDown();
			return;
		case Canvas.LEFT:
			onLeft();
			return;
		case Canvas.RIGHT:
			onRight();
			return;
		case Canvas.FIRE:
			onActivate();
			return;
		}
	}

	void onActivate() {
	}

	boolean onUp() {
		return false;
	}

	boolean onDown() {
		return false;
	}

	void onLeft() {
	}

	void onRight() {
	}
}
