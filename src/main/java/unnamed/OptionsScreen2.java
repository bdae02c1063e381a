/*
 * A checkbox list of five map-layer visibility flags. The constructor copies the AppData flags
 * into toggles; the left key and fire flip the focused entry only in that copy. The right key
 * writes all five back, saves settings and closes the screen, so changes are not written back
 * without it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen2 extends ItemList {
	private boolean[] toggles;

	public OptionsScreen2(MainCanvas host) {
		super(host);
		super.panelTitle = "Viewable";
		super.labels = Labels.viewableSoftkeys;
		super.items = Labels.viewableOptions;
		toggles = new boolean[super.items.length];
		toggles[0] = AppData.showFavourites;
		toggles[1] = AppData.showPublicLocations;
		toggles[2] = AppData.showFeedItems;
		toggles[3] = AppData.showFriends;
		toggles[4] = AppData.showPublicUsers;
	}

	public final void onLeftKey() {
		toggles[super.selectedIndex] = !toggles[super.selectedIndex];
		host.refreshAll();
	}

	public final void onRightKey() {
		AppData.showFavourites = toggles[0];
		AppData.showPublicLocations = toggles[1];
		AppData.showFeedItems = toggles[2];
		AppData.showFriends = toggles[3];
		AppData.showPublicUsers = toggles[4];
		// On screen 7, a map rebuild is flagged before the refresh so the new layer set takes
		// effect.
		if(host.screenId ==7){
			GeoMapHelper.rebuildPending=true;
			host.refreshAll();
		}
		AppData.saveSettings();
		host.closeSubScreen();
	}

	final void onActivate() {
		toggles[super.selectedIndex] = !toggles[super.selectedIndex];
		host.refreshAll();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void drawItem(Graphics g, int count, int index) {
		super.drawItem(g, count, index);
		short x = (short) ScreenLayout.iconColumnX;
		// The row's y is its offset from topIndex times rowSpacing, plus itemY.
		short y = (short) ((index - topIndex) * ScreenLayout.rowSpacing + itemY);
		// The empty box is drawn in both cases, and the checked image is layered over it when the
		// toggle is on.
		if (!toggles[index]) {
			g.drawImage(Icons.checkbox, x, y, Graphics.VCENTER | Graphics.RIGHT);
			return;
		}else{
			g.drawImage(Icons.checkbox, x, y, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(Icons.checkboxChecked, x, y, Graphics.VCENTER | Graphics.RIGHT);
			
		}
		
	}
}
