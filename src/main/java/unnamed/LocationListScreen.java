/*
 * List screen with a favourites tab (0) and a public tab (1), both below the shared pinned "Create
 * Location" entry. Public locations are fetched once on a background thread in run, guarded by the
 * static publicLoaded flag. onEnter fills listItems from AppData.copyVector of the current tab's
 * vector. Focus rows 0 and 1 get fixed actions, and later rows act on the focused location.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LocationListScreen extends ItemListScreen2 {
	/**
	 * Static, so it outlives instances. Once it is true, the public tab never fetches again.
	 */
	public static boolean publicLoaded = false;
	private boolean busy = false;
	/**
	 * Shared by all instances and built by the first constructor only.
	 */
	private static GeoCache[] defaultItems = null;
	public LocationListScreen(MainCanvas host) {
		super(host);
		super.tabLabels = Labels.locationTabs;
		if (defaultItems == null) {
			defaultItems = new GeoCache[1];
			// Type 8 marks this entry, and paintItem draws it with the add overlay.
			defaultItems[0] = new GeoCache(new Integer(0), "Create Location", 8);
		}
		super.pinnedItems = defaultItems;
		onEnter();
		threadEnabled = true;
	}
	public final void onLeftKey() {
		AppData.currentPlace = (GeoCache) super.listItems.elementAt(super.focusIndex);
		short action[];
		String name = "Actions";

		if (super.focusIndex == 0)
			action = new short[] { 0 };
		else if (super.focusIndex == 1)
			action = new short[] { 21, 25 };
		else {
			// Favourites offer actions 19 and 20, public locations offer 22 instead.
			if (super.selectedTab == 0)
				action = new short[] { 51, 17, 18, 19, 20 };
			else
				action = new short[] { 51, 17, 18, 22 };
			name = AppData.currentPlace.name;
		}

		ActionMenu menu = new ActionMenu(host, 0, action, null, name);
		host.setOverlay(menu);
	}

	public final void run() {
		// busy stops a second fetch while one is running. publicLoaded is set only after the load
		// call returns.
		if (super.selectedTab == 1 && !publicLoaded && !busy) {
			busy = true;
			host.screenLoading = true;
			ServerFetcher.loadPublicLocations(AppData.myPlace.latitude, AppData.myPlace.longitude);
			publicLoaded = true;
			host.refreshAll();
			host.screenLoading = false;
			busy = false;
		}
	}

	public final void onEnter() {
		// Skips the rebuild while updating, unless the list is marked dirty.
		if (updating && !dirty)
			return;

		listItems = null;
		if (super.selectedTab == 0)
			listItems = AppData.copyVector(AppData.favouriteList);
		else if (!publicLoaded)
			startThread();
		else
			listItems = AppData.copyVector(AppData.publicLocationList);
		rebuildList();
		dirty = false;

		// Clamps the focus when the list has shrunk. With itemCount 5, focus 7 and 8 visible rows,
		// focus becomes 4 and 5 <= 7 gives scrollOffset 0, so windowPos is 4.
		if (super.focusIndex >= super.itemCount
				&& super.itemCount > 0) {
			super.focusIndex = super.itemCount - 1;
			if (super.itemCount <= super.getVisibleCount() - 1)
				super.scrollOffset = 0;
			else
				super.scrollOffset = super.itemCount - super.getVisibleCount();
			super.windowPos = super.focusIndex - super.scrollOffset;
		}
		host.screenLoading = false;
	}

	public final void paint(Graphics g) {
		try {
			super.paint(g);
			if (super.selectedTab == 1 && !publicLoaded)
				DrawUtil.drawLoading(g);
			if (listItems != null)
				paintList(g);
			drawLabels(g);
		}
		catch (Exception e) {
		}
	}

	public final void paintItem(Graphics g, int x, int y, Object item) {
		GeoCache cache = (GeoCache) item;

		if (cache.type == 8) {
			g.drawImage(Icons.locationIcons[0], x, y, 3);
			g.drawImage(Icons.addOverlay, x, y, 3);
			return;
		}
		// The category id indexes locationIcons. Friend-type entries (type 1) also get the friend
		// overlay.
		g.drawImage(Icons.locationIcons[cache.category], x, y, 3);
		if (cache.type == 1)
			g.drawImage(Icons.friendOverlay, x, y, 3);
	}

	final void openSelected() {
		if (super.focusIndex == 0)
			ActionMenu.performAction(host, (short) 0);
		else if (super.focusIndex == 1)
			ActionMenu.performAction(host, (short) 21);
		else {
			AppData.currentPlace = (GeoCache) super.listItems
					.elementAt(super.focusIndex);
			host.navigate((short) 216);
		}
	}
}
