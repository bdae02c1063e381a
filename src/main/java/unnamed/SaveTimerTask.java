package unnamed;

import java.util.TimerTask;

/**
 * Runs 2 seconds after the last zoom key and applies the selected zoom level, as FIRE does in
 * MapCanvas.
 */
public final class SaveTimerTask extends TimerTask {
	public final void run() {
		if (GeoMapHelper.refreshTimer != null) {
			GeoMapHelper.refreshTimer.cancel();
			GeoMapHelper.refreshTimer = null;
		}
		GeoMapHelper.selectZoom(GeoMapHelper.selectedZoom);
	}
}
