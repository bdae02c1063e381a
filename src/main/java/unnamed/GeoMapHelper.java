package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GeoMapHelper {
	public static boolean rebuildPending = true;
	public static double centerLon = 0;
	public static double centerLat = 0;
	public static int zoomLevel = 12;
	public static int selectedZoom = 12;
	public static Timer refreshTimer;
	public static Tile currentTile = null;
	public final static Vector queuedTiles = new CapacityVector(9);
	public final static Vector downloads = new CapacityVectorList(9);
	public static Vector placesUnderCrosshair = new Vector();
	public static Vector cachesInView = new Vector();
	public static boolean zoomChanged = false;

	/* Drawing values for the zoom bar */
	private final static int panelHeight = (int) ((ScreenLayout.screenHeight - ScreenLayout.footerHeight) * 0.95);
	private final static int tickHeight = panelHeight / 22;
	/**
	 * Rounds the bar down to a whole 22 ticks, e.g. a panelHeight of 300 gives ticks of 13 and a
	 * bar of 286.
	 */
	private final static int scaleHeight = tickHeight * 22;
	private final static int panelWidth = (int) (ScreenLayout.screenWidth * 0.12);
	private final static int panelMarginX = (int) (ScreenLayout.screenWidth * 0.03);
	private final static int panelMarginY = (int) (ScreenLayout.screenHeight * 0.03);
	private final static int panelCenterX = panelMarginX + panelWidth / 2;
	private final static int markerHeight = (int) (tickHeight * 1.5);
	private final static int markerWidth = (int) (panelWidth * 0.7);
	private final static int markerNotch = markerWidth / 2;
	private final static int tickMarkHeight = tickHeight / 5;
	private final static int iconWidth = Icons.triangleLeft.getWidth();
	private final static int labelX = panelCenterX + 2 + markerNotch
			+ iconWidth;
	/**
	 * Sized by "17", the level drawn at the top tick.
	 */
	private final static int labelWidth = UiStyle.fontBoldSmall.stringWidth("17") + 15;

	/*
	 *****************************************************************************
	 * Zoom
	 ****************************************************************************
	 */

	/**
	 * Sets the selected zoom level and flags the selection as changed.
	 */
	public static void selectZoom(final int level) {
		zoomChanged = true;
		selectedZoom = level;
	}

	/*
	 *****************************************************************************
	 * Updating
	 ****************************************************************************
	 */

	/**
	 * Switches the map canvas to mode 1 and restarts the timer that runs a
	 * SaveTimerTask after two seconds.
	 */
	public static void scheduleRefresh() {
		MapCanvas.mode = 1;
		// Cancelling the old timer means repeated calls within two seconds push the task back;
		// only the last call's task runs.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshTimer = new Timer();
		refreshTimer.schedule(new SaveTimerTask(), 2000);
	}

	/*
	 *****************************************************************************
	 * Tiling
	 ****************************************************************************
	 */

	/**
	 * Looks up whether a tile with the given key is in one of the tile lists.
	 * 
	 * @param key
	 *            tile key to search for
	 * @return true if a tile with the given key could be found
	 */
	public static boolean containsTileKey(final String key) {
		for (Enumeration e = GeoMapHelper.downloads.elements(); e
				.hasMoreElements();) {
			// downloads hold TileDownloader objects and queuedTiles hold Tile objects; anything
			// else fails the cast.
			if (((TileDownloader) e.nextElement()).tile.coordinateKey()
					.equals(key)) {
				return true;
			}
		}
		for (Enumeration e = GeoMapHelper.queuedTiles.elements(); e
				.hasMoreElements();) {
			if (((Tile) e.nextElement()).coordinateKey().equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calculates tile numbers according to given longitude and latitude
	 * coordinates and zoom level.
	 * 
	 * @return an array with the X and Y coordinate
	 */
	public static int[] lonLatToTile(double longitude, double latitude,
			int zoomLevel) {
		int coords[] = new int[2];

		// Example: longitude 0 and latitude 0 at zoom 1 give tile (1, 1).
		coords[0] = (int) Math.floor((longitude + 180) / 360 * (1 << zoomLevel));
		coords[1] = (int) Math.floor((1 - (ChatUtils.ln(Math.tan(latitude * Math.PI / 180.0) + 1
				/ Math.cos(latitude * Math.PI / 180.0)) / Math.PI))
				/ 2
				* (1 << zoomLevel));

		return coords;
	}

	/**
	 * @param mercator
	 *            when true this calculation is done with a different algorithm
	 * @return longitude and latitude of the given pixel relative to the
	 *         current tile
	 */
	public static double[] pixelToLonLat(int pixelX, int pixelY, boolean mercator) {
		double coords[] = new double[2];

		/* degrees per pixel */
		double dx = GeoMapHelper.currentTile.lonSpan / 128.0;
		double dy = GeoMapHelper.currentTile.latSpan / 128.0;

		// computeTileBounds stores the tile's spans and its west and north borders; dividing a span
		// by 128 gives degrees per pixel for 128-pixel tiles.
		coords[0] = GeoMapHelper.currentTile.west + pixelX * dx;
		if (!mercator) {
			coords[1] = GeoMapHelper.currentTile.north - pixelY * dy;
		} else {
			// (maxTileIndex + 1) << 7 is the world height in pixels, e.g. 512 for maxTileIndex 3.
			double lat = ChatUtils.atan(ChatUtils
					.exp(ChatUtils
							.ln(Math.tan(Math.PI / 4
									+ Math
											.toRadians(GeoMapHelper.currentTile.north)
									/ 2))
							- pixelY
							* 2
							* Math.PI
							/ ((MapCanvas.maxTileIndex + 1) << 7)));
			coords[1] = Math.toDegrees(2 * lat - Math.PI / 2);
		}

		return coords;
	}

	/**
	 * @return the pixel position of the given coordinates relative to the
	 *         current tile
	 */
	public static int[] lonLatToPixel(double longitude, double latitude) {
		int coords[] = new int[2];
		// Example: with a span of 0.5 degrees, a point 0.25 degrees east of the west border lands
		// at x 64.
		coords[0] = (int) ((longitude - GeoMapHelper.currentTile.west)
				* 128.0 / GeoMapHelper.currentTile.lonSpan);
		// The projection is chosen by the global zoomLevel, while pixelToLonLat takes it as a
		// parameter; a round trip needs mercator == (zoomLevel <= 8).
		if (zoomLevel > 8) {
			/* linear above zoom level 8 */
			coords[1] = (int) ((GeoMapHelper.currentTile.north - latitude)
					* 128.0 / GeoMapHelper.currentTile.latSpan);
		} else {
			// Mercator projection otherwise
			double northTan = Math.tan(Math.PI / 4
					+ Math.toRadians(GeoMapHelper.currentTile.north) / 2);
			double latTan = Math.tan(Math.PI / 4
					+ Math.toRadians(latitude) / 2);
			coords[1] = (int) (ChatUtils.ln(northTan / latTan) * ((MapCanvas.maxTileIndex + 1) << 7) / (2 * Math.PI));
		}

		return coords;
	}

	/**
	 * Returns the tile coordinates of the pixel position given.
	 * 
	 * @param pixelX
	 *            pixel number relative to the current tile
	 * @param pixelY
	 *            pixel number relative to the current tile
	 * @return the number of the tile according to the given x and y pixel
	 *         position and the top-left pixel of the current tile
	 */
	public static int[] pixelToTileIndex(int pixelX, int pixelY) {
		int[] position = new int[2];
		position[0] = GeoMapHelper.currentTile.tileX;
		position[1] = GeoMapHelper.currentTile.tileY;

		// Java division truncates toward zero, so negatives are floored by hand: -1 and -128 give
		// -1, -129 gives -2.
		if (pixelX < 0) {
			position[0] += (pixelX + 1) / 128 - 1;
		} else {
			position[0] += pixelX / 128;
		}
		if (pixelY < 0) {
			position[1] += (pixelY + 1) / 128 - 1;
		} else {
			position[1] += pixelY / 128;
		}

		return position;
	}

	/**
	 * Collects the points of all shown lists and the own place into
	 * cachesInView and computes their pixel positions.
	 */
	public static void rebuildCacheList() {
		// Without a current tile cachesInView keeps its old contents.
		if (GeoMapHelper.currentTile == null) {
			return;
		}
		GeoMapHelper.cachesInView.removeAllElements();

		boolean shown = false;
		Enumeration places = null;
		GeoCache place;

		// Five lists, each used only when its AppData switch is on and the list is non-null.
		for (int listIndex = 0; listIndex < 5; listIndex++) {
			// determine visibility and enumerator of contained caches
			shown = false;
			places = null;
			switch (listIndex) {
			case 0:
				if (AppData.feedItems != null) {
					places = AppData.feedItems.elements();
				}
				shown = AppData.showFeedItems;
				break;
			case 1:
				if (AppData.publicLocationList != null) {
					places = AppData.publicLocationList.elements();
				}
				shown = AppData.showPublicLocations;
				break;
			case 2:
				if (AppData.favouritesById != null) {
					places = AppData.favouritesById.elements();
				}
				shown = AppData.showFavourites;
				break;
			case 3:
				if (AppData.publicUsersById != null) {
					places = AppData.publicUsersById.elements();
				}
				shown = AppData.showPublicUsers;
				break;
			case 4:
				if (AppData.friendsById != null) {
					places = AppData.friendsById.elements();
				}
				shown = AppData.showFriends;
				break;
			}

			// only show visible lists
			if (!shown || places == null) {
				continue;
			}

			while (places.hasMoreElements()) {
				place = (GeoCache) places.nextElement();
				int targetType = place.type;

				// points of type 3 are skipped
				if (targetType != 3) {
					// Entries of list 3 count as type 6 and of list 1 as type 7; the type-3 test
					// comes first, so type-3 entries are skipped in every list.
					if (listIndex == 3) {
						targetType = 6;
					} else if (listIndex == 1) {
						targetType = 7;
					}
					// A type-6 entry is kept only when its recordId is not a key of friendsById, a
					// type-7 entry only when it is not a key of favouritesById; types 0, 1 and 2 are
					// always kept and all other types dropped.
					if ((targetType == 6 && (AppData.friendsById == null || !AppData.friendsById
							.containsKey(place.recordId)))
							|| (targetType == 7 && (AppData.favouritesById == null || !AppData.favouritesById
									.containsKey(place.recordId)))
							|| targetType == 0
							|| targetType == 1
							|| targetType == 2) {
						/* calculate the cache position on screen */
						int[] coords;
						coords = GeoMapHelper.lonLatToPixel(place.longitude,
								place.latitude);
						place.screenX = coords[0];
						place.screenY = coords[1];
						GeoMapHelper.cachesInView.addElement(place);
					}
				}
			}
		}

		/* always show the current place */
		int[] coords;
		// myPlace must be non-null; it is always added, last.
		coords = GeoMapHelper.lonLatToPixel(AppData.myPlace.longitude,
				AppData.myPlace.latitude);
		AppData.myPlace.screenX = coords[0];
		AppData.myPlace.screenY = coords[1];
		GeoMapHelper.cachesInView.addElement(AppData.myPlace);
	}

	/**
	 * Recomputes the pixel positions of all points in cachesInView.
	 */
	public static void updateCoordinates() {
		// Needs a non-null currentTile; positions depend on it and on zoomLevel.
		for (Enumeration iter = GeoMapHelper.cachesInView.elements(); iter
				.hasMoreElements();) {
			GeoCache place = (GeoCache) iter.nextElement();
			int[] coords;
			coords = lonLatToPixel(place.longitude, place.latitude);
			place.screenX = coords[0];
			place.screenY = coords[1];
		}
	}

	/**
	 * Fills placesUnderCrosshair with the points of cachesInView whose position is
	 * within 5 of the map offset on both axes. Below zoom level 3 the types
	 * of the public items (2, 6 and 7) are left out; below zoom level 0 nothing is
	 * collected.
	 */
	public static void findPlacesUnderCrosshair() {
		GeoMapHelper.placesUnderCrosshair.removeAllElements();
		if (GeoMapHelper.zoomLevel < 0)
			return;
		Enumeration e = GeoMapHelper.cachesInView.elements();
		// If the enumeration throws because cachesInView changed, placesUnderCrosshair keeps the points
		// added so far.
		try {
			while (e.hasMoreElements()) {
				GeoCache place = (GeoCache) e.nextElement();

				if ((GeoMapHelper.zoomLevel < 3 && GeoCache
						.isPublicType(place.type))
						|| (Math.abs(place.screenX - MapCanvas.offsetX) > 5 || Math
								.abs(place.screenY - MapCanvas.offsetY) > 5)) {
					continue;
				}
				GeoMapHelper.placesUnderCrosshair.addElement(place);
			}
		} catch (NoSuchElementException nsee) {
			/* the list was changed while iterating */
		}
	}

	/*
	 *****************************************************************************
	 * Drawing
	 ****************************************************************************
	 */

	/**
	 * Drawing left and right labels of the footer in the main map.
	 */
	public static void drawFooterLabels(final Graphics g) {
		final String[] labels = Labels.footerLabels;

		/* draw the backgrounds of the labels */
		if (labels[0].length() > 0) {
			g.drawImage(Icons.leftSideBar, 0, ScreenLayout.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		if (labels[1].length() > 0) {
			g.drawImage(Icons.rightSideBar, ScreenLayout.screenWidth,
					ScreenLayout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		/* write the texts */
		int labelX = ScreenLayout.softKeyWidth / 2;
		// Texts are centred softKeyWidth/2 from each side edge and half a footer height above the
		// bottom.
		int labelY = (ScreenLayout.screenHeight - ScreenLayout.footerHeight / 2);
		if (labels[0].length() > 0) {
			DrawUtil.drawText(g, labels[0], labelX, labelY,
					UiStyle.fontBoldSmall, 0xFFFFFF, Graphics.HCENTER);
		}

		labelX = (ScreenLayout.screenWidth - ScreenLayout.softKeyWidth / 2);
		labelY = (ScreenLayout.screenHeight - ScreenLayout.footerHeight / 2);
		if (labels[1].length() > 0) {
			DrawUtil.drawText(g, labels[1], labelX, labelY,
					UiStyle.fontBoldSmall, 0xFFFFFF, Graphics.HCENTER);
		}
	}

	/**
	 * Draws the zoom bar on the left hand side with markers for the selected
	 * and the current zoom level.
	 */
	public static void drawZoomBar(Graphics g) {
		// The clip width covers panel, triangle icon and label; the height is scaleHeight + 1
		// because drawRect covers one row more than its height.
		g.setClip(panelMarginX, panelMarginY, (panelWidth + iconWidth
				+ labelWidth), scaleHeight + 1);

		/* frame */
		g.setColor(0);
		g.drawRect(panelMarginX, panelMarginY, panelWidth, scaleHeight);

		/* draw the top marker */
		int ycoord = panelMarginY + (int) (tickHeight * 1.5);
		g.fillRect(panelCenterX - markerWidth / 2, ycoord - markerHeight / 2,
				markerWidth, markerHeight);
		g.drawLine(panelCenterX, ycoord, panelCenterX, panelMarginY
				+ scaleHeight - tickHeight);
		g.setColor(0xFFFFFF);
		/* draw plus sign */
		g.drawLine(panelCenterX, ycoord - markerNotch / 2, panelCenterX, ycoord
				+ markerNotch / 2);
		g.drawLine(panelCenterX - markerNotch / 2, ycoord, panelCenterX
				+ markerNotch / 2, ycoord);

		/* draw ticks */
		g.setColor(0);
		// The 17 ticks lie from 3 to 19 tickHeight below the panel top.
		ycoord += tickHeight / 2;
		for (int i = 0; i <= 16; i++) {
			ycoord += tickHeight;
			g.fillRect(panelCenterX - markerNotch / 2, ycoord - tickMarkHeight
					/ 2, markerNotch, tickMarkHeight);
		}
		/* draw the bottom marker */
		ycoord += tickHeight * 1.5;
		g.fillRect(panelCenterX - markerWidth / 2, ycoord - markerHeight / 2,
				markerWidth, markerHeight);
		g.setColor(0xFFFFFF);
		/* draw minus sign */
		g.drawLine(panelCenterX - markerNotch / 2, ycoord, panelCenterX
				+ markerNotch / 2, ycoord);

		/* draw the selected zoom level indicator and label */
		g.setColor(0);
		int tickIndex = (17 - selectedZoom);
		// Level 17 sits at the top tick, 3 tickHeight down, and each lower level one tickHeight
		// further, so 12 sits at 8.
		ycoord = panelMarginY + (tickIndex + 3) * tickHeight;
		g.fillRect(panelCenterX - markerWidth / 2, ycoord - tickMarkHeight / 2
				- 2, markerWidth, tickMarkHeight + 4);

		final String text = String.valueOf(selectedZoom);
		DrawUtil.drawBubble(g, text, true, labelX, ycoord
				- ScreenLayout.bubbleHeight / 2, 0, ScreenLayout.bubbleHeight,
				false);
		g.drawImage(Icons.triangleLeft, panelCenterX + 2 + markerNotch, ycoord,
				Graphics.LEFT | Graphics.VCENTER);

		/* draw the current zoom level indicator */
		tickIndex = (17 - zoomLevel);
		ycoord = panelMarginY + (tickIndex + 3) * tickHeight;
		g.setColor(0x999999);
		g.fillRect(panelCenterX - markerWidth / 2, ycoord - tickMarkHeight / 2
				- 2, markerWidth, tickMarkHeight + 4);

		/* reset the clipping at the end */
		g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
	}

	/**
	 * Draws the text in a bubble above the given point with a pointer below
	 * it.
	 */
	public static void drawCenteredLabel(Graphics g, String text, int x, int y) {
		// The text is cut to contentRight pixels before the bubble width is taken.
		text = ChatUtils.truncateText(text, ScreenLayout.contentRight,
				UiStyle.fontBoldSmall, 3);
		final int bubbleWidth = UiStyle.fontBoldSmall.stringWidth(text)
				+ 2 * ScreenLayout.padding;
		int offsetY = ScreenLayout.bubbleHeight
				+ ScreenLayout.iconSize
				+ ScreenLayout.rowHeight / 2 + 1;
		/* position the bubble above the reference pixel */
		DrawUtil.drawBubble(g, text, true, x - bubbleWidth / 2, y - offsetY,
				bubbleWidth, ScreenLayout.bubbleHeight, false);
		g.drawImage(Icons.triangleBottom, x, y - ScreenLayout.bubbleHeight / 2 + 2,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Calculates the borders and the per-pixel scale of the given tile, as
	 * used by lonLatToPixel() and pixelToLonLat().
	 */
	protected static void computeTileBounds(final Tile tile) {
		/* Number of tiles on current axis of the world */
		int tileCount = 1 << tile.tileZoom;
		/* longitude span of one tile */
		double lonSpan = 360.0 / tileCount;

		/* West border of this tile */
		double west = -180 + tile.tileX * lonSpan;
		/* Mercator step of one tile */
		double step = 2.0 / tileCount;
		// Example: at zoom 1, tileY 0 gives yTile 0, so the tile spans from the equator up to
		// about 85.05 degrees.
		double yTile = (tileCount / 2 - tile.tileY - 1);
		yTile *= step;
		double topRad = (2 * ChatUtils.atan(ChatUtils
				.exp((step + yTile) * Math.PI)))
				- Math.PI / 2;
		double top = topRad * (180.0 / Math.PI);
		double bottomRad = (2 * ChatUtils.atan(ChatUtils.exp(yTile * Math.PI)))
				- Math.PI / 2;
		/* convert to degrees */
		double bottom = bottomRad * (180.0 / Math.PI);
		/* latitude span of one tile */
		double latSpan = top - bottom;

		if (lonSpan < 0) {
			west += lonSpan;
			lonSpan = -lonSpan;
		}
		if (latSpan < 0) {
			bottom += latSpan;
			latSpan = -latSpan;
		}

		/* Scale factors for longitude and latitude per pixel */
		tile.lonSpan = lonSpan / 256.0 * 128.0 * 2.0;
		tile.latSpan = latSpan / 256.0 * 128.0 * 2.0;
		/* west border in degree */
		tile.west = west;
		/* north border in degree */
		tile.north = bottom + tile.latSpan;
	}
}
