package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Friend picker for a new or forwarded chat (subscreen 206). FIRE ticks or unticks the focused
 * friend; the left key puts the ticked ids in AppData.recipientIds and their names in
 * AppData.recipientNames, then opens ChatForm (403) in the mode already set.
 */
public final class RecipientSelectScreen extends ItemList {
	private Vector friends;
	private boolean[] checked;

	public RecipientSelectScreen(MainCanvas host) {
		super(host);

		panelTitle = "Recipients";
		labels = Labels.itemListKeys;

		friends = AppData.copyVector(AppData.friendList);
		int count = friends == null ? 0 : friends.size();
		checked = new boolean[count];
		if (count > 0) {
			items = new String[count];
			for (int i = 0; i < count; i++)
				items[i] = ((GeoCache) friends.elementAt(i)).name;
		}
	}

	public final void drawItem(Graphics g, int count, int i) {
		super.drawItem(g, count, i);
		int y = itemY + ScreenLayout.rowSpacing * (i - topIndex);
		g.drawImage(checked[i] ? Icons.checkboxChecked : Icons.checkbox, ScreenLayout.iconColumnX, y,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	final void onActivate() {
		if (items != null) {
			checked[selectedIndex] = !checked[selectedIndex];
			host.repaint();
		}
	}

	public final void onLeftKey() {
		Vector ids = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				GeoCache friend = (GeoCache) friends.elementAt(i);
				ids.addElement(friend.recordId);
				names.addElement(friend.name);
			}
		}
		if (ids.isEmpty()) {
			host.showAlert("Please choose at least one recipient", "Info");
			return;
		}
		AppData.recipientIds = AppData.joinCsv(ids);
		AppData.recipientNames = AppData.joinCsv(names);
		host.navigate((short) 403);
	}

	public final void onRightKey() {
		host.closeSubScreen();
	}
}
