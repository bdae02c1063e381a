/*
 * A two-tab list of people. Tab 0 shows a copy of AppData.friendList. Tab 1 shows public users,
 * fetched on the worker thread the first time that tab is shown. Rows 0 and 1 are fixed entries
 * that trigger actions 0 and 1, and later rows are GeoCache people. The static loaded flag and the
 * pinned "Add a Friend" array are shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendsListScreen extends ItemListScreen2 {
	/**
	 * Static, so one fetch counts for all instances. The constructor sets it back to false
	 * whenever the public-user table does not exist.
	 */
	public static boolean loaded= true;
	private boolean busy =false;
	private static GeoCache[] defaultItems=null; 
	public FriendsListScreen(MainCanvas host) {
		super(host);
		super.tabLabels = Labels.friendsTabs;
		// The pinned entry is built once and reused by later instances; type 8 marks it for
		// paintItem.
		if(defaultItems==null){
			defaultItems = new GeoCache[1];
			defaultItems[0]= new GeoCache(new Integer(0), "Add a Friend", 8);
		}
		super.pinnedItems= defaultItems;
		if (AppData.publicUsersById == null)
			loaded = false;
		// This runs while threadEnabled is still false, so any startThread reached from this call
		// does nothing.
		onEnter();
		threadEnabled= true;
	}
	public final void onLeftKey() {
		AppData.currentPlace = (GeoCache) super.listItems.elementAt(super.focusIndex);
		short actions[];
		boolean enabled[] = null;
		String title = "Actions";

		// Rows 0 and 1 get one-action menus with no enabled mask. Rows from index 2 are people.
		if (super.focusIndex == 0)
			actions = new short[] { 0 };
		else if (super.focusIndex == 1)
			actions = new short[] { 1 };
		else {
			if (super.selectedTab == 0) {
				// The fifth friend action is 6, or 40 when the person's buddyStatus is 2.
				short blockAction= 6;
				if(AppData.currentPlace.buddyStatus == 2){
					blockAction= 40;
				}
				actions = new short[] { 2, 3, 4, 5, blockAction, 7 };
			}
			else {
				actions = new short[] { 2, 3, 4, 8 };
			}
			title = AppData.currentPlace.name;

			enabled = new boolean[actions.length];
			for (int i = 0; i < enabled.length; i++)
				enabled[i] = true;

			// For type 3, the third action (4) is disabled. On tab 0, the fifth (block) and sixth
			// (7) are disabled too. Tab 1 has only four actions, so only index 2 is touched there.
			if (AppData.currentPlace.type == 3) {
				enabled[2] = false;
				if (super.selectedTab == 0) {
					enabled[4] = false;
					enabled[5] = false;
				}
			}
		}

		ActionMenu menu = new ActionMenu(host, 0, actions, enabled, title);
		host.setOverlay(menu);
	}

	public final void run() {
		// busy keeps a second run from starting an overlapping fetch. The friend list is sorted
		// again after the fetch, and loaded is set before refreshAll so that the repaint drops the
		// loading indicator.
		if (super.selectedTab == 1 && !loaded && !busy) {
			busy= true;
			host.screenLoading= true;
			ServerFetcher.loadPublicUsers(AppData.myPlace.latitude, AppData.myPlace.longitude);
			AppData.friendList = AppData.sortFriends();
			loaded= true;
			host.refreshAll();
			host.screenLoading= false;
			busy= false;
		}
	}

	public final void onEnter() {
		// Skips the call while a rebuild is in progress, unless the list is marked dirty.
		if (updating && !dirty)
			return;

		switch (super.selectedTab) {
		case 0:
			if (!updating) {
				updating = true;
				listItems = null;
				listItems = AppData.copyVector(AppData.friendList);
				rebuildList();
				updating = false;
			}
			break;
		case 1:
			listItems = null;
			if (!loaded)
				startThread();
			else if (AppData.publicUserList != null)
				listItems = AppData.copyVector(AppData.publicUserList);
			rebuildList();
			break;
		}

		dirty = false;

		// Clamps the focus after the list shrinks. With itemCount 5, focus 7 and a parent visible
		// count of 4, focus becomes 4 and scrollOffset becomes 5-4=1, so windowPos is 3.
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
		// Any exception while painting is swallowed, so a bad frame is simply left partly drawn.
		try {
			super.paint(g);
			if (super.selectedTab == 1 && !loaded)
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
			g.drawImage(Icons.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(Icons.friendOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(Icons.addOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// Type 3 uses the icon for AppData.myVisibility; any value other than 0, 1 or 2 draws
		// nothing.
		if (cache.type == 3) {
			switch (AppData.myVisibility) {
			case 0:
				g.drawImage(Icons.userUndercoverIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				g.drawImage(Icons.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				return;
			case 2:
				g.drawImage(Icons.userOnlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			return;
		}

		if (cache.online) {
			g.drawImage(Icons.onlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (cache.type == 0)
				g.drawImage(Icons.friendOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
			if (cache.buddyStatus == 2)
				g.drawImage(Icons.blockedSelectedOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}

		// Offline entries always get the friend overlay, while online ones get it only when their
		// type is 0.
		g.drawImage(Icons.offlineIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Icons.friendOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
		if (cache.buddyStatus == 2)
			g.drawImage(Icons.blockedSelectedOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Uses the same row indexing as onLeftKey. Person rows become currentPlace and open screen
	 * 216.
	 */
	final void openSelected() {
		if (super.focusIndex == 0)
			ActionMenu.performAction(host, (short) 0);
		else if (super.focusIndex == 1)
			ActionMenu.performAction(host, (short) 1);
		else {
			AppData.currentPlace = (GeoCache) super.listItems
					.elementAt(super.focusIndex);
			host.navigate((short) 216);
		}
	}

	/**
	 * Once focus moves past the two fixed rows, one row fewer is treated as visible.
	 */
	protected final int getVisibleCount() {
		if (super.focusIndex > 1)
			return super.getVisibleCount() - 1;
		return super.getVisibleCount();
	}
}
