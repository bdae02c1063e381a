/*
 * A startup splash that loads a logo and, on its own thread, creates fresh AppData tables. It then
 * loads or resets settings based on the version check and replaces the polling task. Next it waits
 * for a session, a popup or a stop request, and finally navigates to the return screen or the
 * configured opening screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends LoadingBar {

	public SplashScreen2(MainCanvas host) {
		super(host);
		try {
			image = Image.createImage("/org/torvevio/nulaz/images/240/torvevioLogo.png");
		} catch (IOException ioe) {
			// The app exits if the logo cannot be loaded.
			host.nulaz.exit();
		}
		super.threadEnabled = true;
	}

	public final void run() {
		host.showToast("Initializing connection...", false, false);
		AppData.chatsById = new Hashtable<Integer, ChatThread>();
		AppData.friendsById = new Hashtable<Integer, GeoCache>();
		AppData.friendList = new Vector<GeoCache>();
		AppData.publicUsersById = new Hashtable<Integer, GeoCache>(
				AppData.publicItemCount);
		AppData.publicUserList = new Vector<GeoCache>(AppData.publicItemCount);
		AppData.favouritesById = new Hashtable<Integer, GeoCache>();
		AppData.favouriteList = new Vector<GeoCache>();
		AppData.publicLocationsById = new Hashtable<Integer, GeoCache>(
				AppData.publicItemCount);
		AppData.publicLocationList = new Vector<GeoCache>(AppData.publicItemCount);
		// On a version mismatch, stored settings are deleted and the current version is recorded.
		// Otherwise settings are loaded, and both zoom values are set from defaultZoom.
		if (!AppData.checkVersion()) {
			AppData.deleteSettings();
			AppData.saveVersion();
		} else {
			AppData.loadSettings();
			GeoMapHelper.selectedZoom = GeoMapHelper.zoomLevel = AppData.defaultZoom;
		}
		host.screenLoading = false;
		// Any previous polling task is stopped before being replaced.
		if (host.pollingTask != null)
			host.pollingTask.stop(false);
		host.pollingTask = new PollingTask(host, AppData.myPlace.latitude,
				AppData.myPlace.longitude);
		// the opening screen needs the session: wait for the login (a failed one closes the splash or shows a popup)
		while (AppData.sessionId == null && !stopRequested && host.popup == null)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		if (stopRequested)
			return;
		// Return screens 0 and 5 are ignored. Opening screen choices 0 to 4 map to screens 3, 4,
		// 5, 7 and 9, and an out-of-range choice opens screen 9 and resets the choice to 4.
		if (host.returnScreenId != 0 && host.returnScreenId != 5)
			host.navigate(host.returnScreenId);
		else {
			switch (AppData.openingScreen) {
			case 0:
				host.navigate((short) 3);
				break;
			case 1:
				host.navigate((short) 4);
				break;
			case 2:
				host.navigate((short) 5);
				break;
			case 3:
				host.navigate((short) 7);
				break;
			case 4:
				host.navigate((short) 9);
				break;
			default:
				host.navigate((short) 9);
				AppData.openingScreen = 4;
				break;
			}
		}
	}
}
