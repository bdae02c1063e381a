/*
 * Shows a grid of tab icons plus an optional downloaded banner. The arrow keys move a single
 * selection index across them, and the left soft key runs the action tied to the selected entry.
 * The constructor picks the starting selection and the soft-key labels from the host's screenId.
 * The four arrow handlers update selected and the title text name together, and paint reads both
 * to draw the grid and the highlight. The static hasPlaceHolder and placeHolderLink fields are
 * filled by the background image download, and the arrow keys reach the banner only when both are
 * set and the link is non-empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconMenuScreen extends BaseCanvas {
	private Image[] icons;
	/**
	 * Shared by all instances. The first constructor loads it once from a bundled resource, and
	 * paint replaces it with the downloaded banner once hasPlaceHolder is set. It stays null if
	 * the resource load fails.
	 */
	private static Image placeHolderIcon;
	
	public static boolean hasPlaceHolder = false;
	public static String placeHolderLink = null;
	// Values from 0 to icons.length - 1 select an icon; icons.length selects the downloaded placeholder banner
	private int selected;
	private int cols;
	private int rows;
	private String name;
	private int x;
	private int y;
	private int w;
	private int h;
	private int midX;
	private Image background;

	public IconMenuScreen(MainCanvas parent) {
		super(parent);
		
		icons = new Image[7];
		selected = 1;
		cols = 3;
		title = null;
		
		x = ScreenLayout.rowInset;
		y = ScreenLayout.headerHeight;
		w = ScreenLayout.contentRight;
		h = ScreenLayout.iconMenuHeight;
		midX = ScreenLayout.screenWidth / 2;
		// Computed from the initial seven-slot array before that array is replaced, so rows is 7 /
		// 3 = 2 however many tab icons are loaded next; onUp uses it to pick its target row.
		rows = icons.length / cols;
		
		icons = Icons.getTabIcons();
		background = Icons.transparentIcon;
		name = Labels.iconMenuTitles[selected];
		
		if (placeHolderIcon == null) {
			try {
				placeHolderIcon = Image.createImage("/org/torvevio/nulaz/images/240/mb.png");
			} catch (Exception e) {}
		}
		
		labels = Labels.iconMenuStartKeys;
		// Screens 3 to 8 get the in-menu soft keys and a preselected icon. For screens 3 through 7
		// the chosen index is the one onActivate maps back to the same screen (screen 4 selects 2,
		// which navigates to 4), and screen 8 selects 5, the help page.
		if (parent.screenId > 2 && parent.screenId < 9) {
			labels = Labels.iconMenuKeys;
			switch (parent.screenId) {
				case 3:
					selected = 3;
					break;
				case 4:
					selected = 2;
					break;
				case 5:
					selected = 0;
					break;
				case 6:
					selected = 4;
					break;
				case 7:
					selected = 1;
					break;
				case 8:
					selected = 5;
					break;
				default:
					break;
			}
			name = Labels.iconMenuTitles[selected];
		}
	}

	/**
	 * Indices 0 to 4 navigate to screens 5, 7, 4, 3 and 6. Index 5 opens the help page, 6 asks for
	 * exit confirmation, and 7 opens the banner link when one was received.
	 */
	final void onActivate() {
		switch (selected) {
			case 0:
				host.navigate((short) 5);
				break;
			case 1:
				host.navigate((short) 7);
				break;
			case 2:
				host.navigate((short) 4);
				break;
			case 3:
				// Screen 3 needs a session id, which is set only after sign-in has finished.
				if (AppData.sessionId == null) {
					host.showAlert("Please wait until the signing in process has ended to do this action", "Info");
					return;
				}
				
				host.navigate((short) 3);
				break;
			case 4:
				host.navigate((short) 6);
				break;
			case 5:
				ChatUtils.openUrl(host, "http://www.service.example/mob/v0242/mobile_help.php");
				break;
			case 6:
				host.showPopup("Do you really want to exit the application?", "Info", (short) 210, true);
				host.clearOverlay();
				break;
			case 7:
				if (placeHolderLink != null) {
					ChatUtils.openUrl(host, placeHolderLink);
				}
				break;
			default:
				break;
		}
	}
	
	public final void onLeftKey() {
		onActivate();
	}

	public final void onRightKey() {
		// On screen 1 the right key does nothing. On screen 7 the map canvas is woken before the
		// sub-screen closes.
		if (host.screenId != 1){
			if (host.screenId == 7)
				host.mapCanvas.wake();
			host.closeSubScreen();
		}
	}

	/**
	 * Up from the last icon steps to the icon before it. In the top row, the rightmost cell wraps
	 * to the last icon and the other cells wrap to cols*rows - cols + column, or to the banner
	 * when one is usable. Any other cell moves up one row. With cols 3 and rows 2, selected 1 with
	 * no banner goes to 3 + 1 = 4.
	 */
	final boolean onUp() {
		if (selected == icons.length - 1)
			selected = icons.length - 2;
		else {
			if (selected < cols) {
				if (selected + 1 == cols)
					selected = icons.length - 1;
				else if (!hasPlaceHolder || placeHolderLink == null || placeHolderLink.equals(""))
					selected = cols * rows - cols + (selected % cols);
				else
					selected = icons.length;
			}
			else
				selected -= cols;
		}
		
		name = Labels.iconMenuTitles[selected];
		return true;
	}

	/**
	 * The second-to-last icon steps to the last, and the last icon wraps to the top-right cell.
	 * Cells above index icons.length - 2 - cols wrap to their column in the top row when there is
	 * no banner; otherwise they go to the banner, which itself wraps to 1. Other cells move down
	 * one row. With seven icons and no banner, 4 becomes 4 % 3 = 1.
	 */
	final boolean onDown() {
		if (selected == icons.length - 2)
			selected = icons.length - 1;
		else {
			if (selected > icons.length - 2 - cols) {
				if (selected == icons.length - 1)
					selected = cols - 1;
				else if (!hasPlaceHolder || placeHolderLink == null || placeHolderLink.equals(""))
					selected = selected % cols;
				else if (selected == icons.length)
					selected = 1;
				else
					selected = icons.length;
			}
			else
				selected += cols;
		}
		
		name = Labels.iconMenuTitles[selected];
		return true;
	}

	/**
	 * Left walks a ring. With a usable banner, the banner sits between the last two icons
	 * (icons.length - 2, banner, icons.length - 1, then 0); in every case index 0 wraps to the
	 * last icon.
	 */
	final void onLeft() {
		if (selected == 0)
			selected = icons.length - 1;
		else if (!hasPlaceHolder || placeHolderLink == null || placeHolderLink.equals(""))
			selected--;
		else if (selected == icons.length)
			selected = icons.length - 2;
		else if (selected == icons.length - 1)
			selected = icons.length;
		else
			selected--;
		
		name = Labels.iconMenuTitles[selected];
	}

	/**
	 * Mirrors onLeft over the same ring, so a right after a left returns to the starting cell.
	 */
	final void onRight() {
		if (selected == icons.length - 1)
			selected = 0;
		else if (!hasPlaceHolder || placeHolderLink == null || placeHolderLink.equals(""))
			selected++;
		else if (selected == icons.length)
			selected = icons.length - 1;
		else if (selected == icons.length - 2)
			selected = icons.length;
		else
			selected++;
		
		name = Labels.iconMenuTitles[selected];
	}

	public final void paint(Graphics g) {
		g.setColor(0xD9EAEF);
		g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
		DrawUtil.drawHeader(g, host);
		
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		
		// Tiles the title bar image leftward one pixel at a time across the width, clipped to the
		// bar height of 1.2 row spacings.
		g.setClip(x, y, w, (int) (ScreenLayout.rowSpacing * 1.2));
		for (int i = x + w; i > x; i--)
			g.drawImage(Icons.iconBar, i, y, Graphics.TOP | Graphics.RIGHT);
		
		// The clip is one pixel larger each way because drawRect covers w + 1 by h + 1 pixels.
		g.setClip(x, y, w + 1, h + 1);
		
		g.setColor(0x000000);
		g.drawRect(x, y, w, h);
		
		// The black copy, one pixel up and left, shadows the white title drawn next.
		DrawUtil.drawText(g, name, midX - 1, y + (int) (ScreenLayout.rowSpacing * 0.6) - 1, UiStyle.fontBoldLarge, 0x000000, Graphics.HCENTER);
		DrawUtil.drawText(g, name, midX, y + (int) (ScreenLayout.rowSpacing * 0.6), UiStyle.fontBoldLarge, 0xFFFFFF, Graphics.HCENTER);
		
		// The downloaded banner replaces the bundled one in the shared static field, so the swap
		// lasts for later instances too.
		if (hasPlaceHolder)
			placeHolderIcon = Icons.placeholderIcon;
		
		// Three columns with four equal gaps: a 240-pixel screen with 48-pixel icons gives startX
		// = (240 - 144) / 4 = 24, with columns at 24, 96 and 168. incY splits the height below the
		// title bar the same way among three icon rows.
		int startX = (ScreenLayout.screenWidth - 3 * icons[0].getWidth()) / 4;
		int offX = startX;
		int offY = ScreenLayout.iconMenuTop;
		int incY = (ScreenLayout.iconMenuHeight - (int) (ScreenLayout.rowSpacing * 1.2) - icons[0].getHeight() * 3) / 4;
		int iconWidth = icons[0].getWidth();
		for (int i = 0, l = icons.length; i < l; i++) {
			if (i == l - 1) {
				// last row: placeholder banner on the left, last icon in the third column
				offY += iconWidth + incY;
				offX = startX;
				
				g.drawImage(placeHolderIcon, offX, offY, Graphics.TOP | Graphics.LEFT);
				// The banner is highlighted with nested black, white and black frames when the
				// selection index equals the icon count.
				if (selected == l) {
					g.setColor(0x000000);
					g.drawRect(offX, offY, placeHolderIcon.getWidth(), placeHolderIcon.getHeight());
					g.setColor(0xFFFFFF);
					g.drawRect(offX + 1, offY + 1, placeHolderIcon.getWidth() - 2, placeHolderIcon.getHeight() - 2);
					g.setColor(0x000000);
					g.drawRect(offX + 2, offY + 2, placeHolderIcon.getWidth() - 4, placeHolderIcon.getHeight() - 4);
				}
				
				// Third column, at startX + 2 * (iconWidth + startX): 168 in the example above.
				offX = startX + 2 * (iconWidth + startX);
				g.drawImage(icons[i], offX, offY, Graphics.TOP | Graphics.LEFT);
				if (i == selected && selected != l)
					g.drawImage(Icons.selectedIcon, offX, offY, Graphics.TOP | Graphics.LEFT);
				else
					g.drawImage(background, offX, offY, Graphics.TOP | Graphics.LEFT);
			}
			else {
				// A new row starts every cols icons.
				if (i % cols == 0) {
					offY += iconWidth + incY;
					offX = startX;
				}
				
				g.drawImage(icons[i], offX, offY, Graphics.TOP | Graphics.LEFT);
				// Unselected cells get the background overlay, and the selected cell gets the
				// highlight image.
				if (i != selected)
					g.drawImage(background, offX, offY, Graphics.TOP | Graphics.LEFT);
				else
					g.drawImage(Icons.selectedIcon, offX, offY, Graphics.TOP | Graphics.LEFT);
				
				offX += iconWidth + startX;
			}
		}
		
		DrawUtil.drawStatusText(g);

		// Restores the full-screen clip so the base class painting is not confined to the menu
		// box.
		g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
		super.paint(g);
	}

}
