/*
 * Shows a scrollable tile map on a full-screen game canvas and runs it from one loop thread.
 * start() resets the grid and starts run(). Each pass of run() applies held keys, handles zoom
 * changes and move targets, and fills the tile grid from tileCache. It also queues missing tiles
 * for TileDownloader, may write visible tiles to a record store, and then paints tiles, place
 * icons and the screen's layers. Most state is static and shared with GeoMapHelper and TileLoader:
 * offsetX/offsetY are pixel offsets from GeoMapHelper.currentTile's top-left corner, and
 * centerTile is the tile under the crosshair. keyPressed and keyReleased mostly set flags that the
 * loop reads on its next pass.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class MapCanvas extends GameCanvas implements Runnable {
    /**
     * Owner screen whose popup, overlay, subScreen and splash layers are painted over the map and
     * take keys when present.
     */
    private MainCanvas screen;
    /**
     * Target of all drawing. start and wake fetch it again after switching to full screen.
     */
    private Graphics graphics = getGraphics();
    /**
     * Grid indexed [column][row], gridSize on each side. Each cell holds either the shared
     * emptyTile or a Tile taken from tileCache.
     */
    private static Tile[][] tiles = null;
    private int centerScreenX;
    private int centerScreenY;
    /**
     * 0 scrolls the map with the direction keys and 1 is zoom select, where up and down change
     * selectedZoom. With any other value run skips key handling and activate returns at once.
     */
    public static int mode = 0;
    /**
     * Half the view side, set in rebuildMap as viewSize / 2: 1 for the 3x3 view and 2 for the 5x5
     * view.
     */
    private static int margin;
    /**
     * Crosshair position in pixels from the top-left corner of GeoMapHelper.currentTile, at 128
     * pixels per tile, so 64,64 is the middle of that tile.
     */
    public static int offsetX = 64;
    public static int offsetY = 64;
    public static boolean running = false;
    /**
     * While set, the loop waits on lock with no timeout until wake notifies it.
     */
    public static boolean paused = false;
    /**
     * Pixels moved per pass while a direction key is held. It is 4 at rest and rises through 8, 16
     * and 24 to 48.
     */
    private static int moveStep = 4;
    private static int heldTicks = 0;
    /**
     * Highest tile index on each axis at the current zoom, 2^zoom - 1; zoom 3 gives 7.
     */
    public static int maxTileIndex;
    /**
     * Tile index [x, y] under the crosshair, set by lonLatToTile in rebuildMap and by
     * pixelToTileIndex while scrolling.
     */
    private static int[] centerTile;
    /**
     * Shared loop counters for the cache pass in run and for drawTiles. Both use them only on the
     * loop thread.
     */
    private static int gridX = 0;
    private static int gridY = 0;
    /**
     * Scratch screen coordinates reused by drawTiles and drawPlaceIcons.
     */
    private static int drawX = 0;
    private static int drawY = 0;
    /**
     * Side of the square of tiles the cache pass visits. The drawn grid is always gridSize wide,
     * and gridPad centres a 3x3 view inside it.
     */
    private static int viewSize = 3;
    private static int gridSize = 5;
    /**
     * Number of cached tiles above which tiles outside the view are evicted.
     */
    private static int cacheCapacity = 9;
    /**
     * Maps keys such as "x12y7z5" (column, row, zoom) to Tile objects. reset replaces it with one
     * sized for the chosen view.
     */
    public static Hashtable tileCache = new Hashtable((int)((MapCanvas.cacheCapacity + MapCanvas.viewSize) * 1.33) + 1);
    private static int gridPad = 1;
    private Tile emptyTile;
    /**
     * While set, no tiles are queued or requested and cache eviction is skipped.
     */
    private static boolean downloadsHeld = false;
    /**
     * Monitor the loop waits on between passes. wake notifies it.
     */
    private Object lock = new Object();
    private Thread thread;
    /**
     * Set by setTarget and cleared by the loop, which then recentres on
     * targetLatitude/targetLongitude.
     */
    private static boolean movePending = false;
    private static double targetLongitude;
    private static double targetLatitude;
    /**
     * Direction flags set in keyPressed, cleared in keyReleased and clearKeys, and cleared for the
     * opposite direction by run.
     */
    private boolean keyDown = false;
    private boolean keyUp = false;
    private boolean keyRight = false;
    private boolean keyLeft = false;
    /**
     * One more than the number of records written since the last clearStore.
     */
    private static int storedCount = 1;
    /**
     * Blocks save passes once a full set has been saved. It is cleared by setSavingLocked or by a
     * pass at a zoom other than lastSavedZoom.
     */
    private static boolean savingLocked;
    /**
     * When set, the next cache pass empties the store and writes each cached tile it visits.
     */
    private static boolean saveMode = false;
    /**
     * Stays -1 until a tile is saved or TileLoader reads the store; afterwards it is compared
     * with zoomLevel to tell whether stored tiles match the current zoom.
     */
    public static int lastSavedZoom = -1;

    /**
     * Stores the screen centre used for the crosshair and fills every cell with one blank tile, so
     * drawTiles has an image in each cell before the first cache pass.
     */
    public MapCanvas(MainCanvas screen) {
        super(false);
        try {
        	this.screen = screen;
            centerScreenX = ScreenLayout.screenWidth / 2;
            centerScreenY = ScreenLayout.screenHeight / 2;
            tiles = new Tile[gridSize][gridSize];
            emptyTile = new Tile(Icons.blankMap);
            for (int row = 0; row < gridSize; row++) {
                for (int col = 0; col < gridSize; col++) {
                    tiles[row][col] = emptyTile;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the whole tile store and restarts the record count. If the delete throws, for
     * example because the store does not exist, storedCount keeps its value.
     */
    private static void clearStore() {
    	try {
    		RecordStore.deleteRecordStore("Nulaz_TILES");
    		storedCount = 1;
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Appends one tile record to the store. Does nothing when the tile has no encoded bytes or
     * once storedCount exceeds ScreenLayout.maxStored; since storedCount starts at 1, at most
     * ScreenLayout.maxStored records are written between clearStore calls. A failed write leaves
     * storedCount and lastSavedZoom unchanged.
     */
    private static void saveTile(Tile tile) {
    	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    	DataOutputStream out = new DataOutputStream(buffer);
    	if (storedCount > ScreenLayout.maxStored) {
    		return;
    	}
    	if (tile.imageData == null) {
    		return;
    	}
    	try {
    		// The store is opened or created on each call and closed only after a successful
    		// write.
    		RecordStore store = RecordStore.openRecordStore("Nulaz_TILES", true, RecordStore.AUTHMODE_PRIVATE, true);
    		// Record layout: 3 ints and 4 doubles (44 bytes), followed by the image bytes
    		out.writeInt(tile.tileX);
    		out.writeInt(tile.tileY);
    		out.writeInt(tile.tileZoom);
    		out.writeDouble(tile.lonSpan);
    		out.writeDouble(tile.latSpan);
    		out.writeDouble(tile.west);
    		out.writeDouble(tile.north);
    		out.write(tile.imageData);
    		out.flush();
    		// The write is retried once on InvalidRecordIDException. A second failure goes to the
    		// outer catch, so the count and zoom are not updated.
    		try {
    			AppData.writeRecord(store, buffer.toByteArray(), buffer.size(), -1);
    		} catch (InvalidRecordIDException e) {
    			AppData.writeRecord(store, buffer.toByteArray(), buffer.size(), -1);
    		}
    		storedCount++;
    		store.closeRecordStore();
    		lastSavedZoom = tile.tileZoom;
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Reads a record in saveTile's layout: the header fields in the same order, then every byte
     * after the 44-byte header as the image. A 1044-byte record gives a 1000-byte image. On any
     * failure, such as a record shorter than 44 bytes or bytes that are not an image, it returns a
     * Tile with null imageData and image, whose header fields may be partly set.
     */
    public static Tile loadTile(int recordId, RecordStore store) {
    	Tile tile = new Tile();
    	try {
    		byte[] record = store.getRecord(recordId);
    		byte[] data = new byte[record.length - 44];
    		ByteArrayInputStream input = new ByteArrayInputStream(record);
    		DataInputStream dataIn = new DataInputStream(input);
    		tile.tileX = dataIn.readInt();
    		tile.tileY = dataIn.readInt();
    		tile.tileZoom = dataIn.readInt();
    		tile.lonSpan = dataIn.readDouble();
    		tile.latSpan = dataIn.readDouble();
    		tile.west = dataIn.readDouble();
    		tile.north = dataIn.readDouble();
    		dataIn.readFully(data);
    		tile.imageData = data;
    		tile.image = Image.createImage(data, 0, data.length);
    	} catch (Exception e) {
    		tile.imageData = null;
    		tile.image = null;
    	}	
		return tile;
    }
    
    /**
     * Order matters: reset rebuilds the map and grid before the thread exists, so the first pass
     * already has centerTile and currentTile. The buffer is fetched again after going full screen,
     * and downloads are released before the loop starts.
     */
    public final void start() {
        try {
            reset();
            setFullScreenMode(true);
            graphics = getGraphics(); // full screen gives the canvas a new buffer
            running = true;
            downloadsHeld = false;
            PollingTask.refreshRequested = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing running ends the loop after its current pass. The queue, cache and running-download
     * list are emptied, and downloadsHeld stops new requests until start runs again.
     */
    public final void stop() {
        downloadsHeld = true;
        running = false;
        GeoMapHelper.queuedTiles.removeAllElements();
        tileCache.clear();
        GeoMapHelper.downloads.removeAllElements();
    }

    /**
     * One pass per about 40 ms: key input, zoom change, move target, cache fill and queueing,
     * painting, centre update, crosshair search, then a wait on lock.
     */
    public final void run() {
        while (running) {
            switch (mode) {
                case 0:
                    if (this.keyDown || this.keyUp || this.keyLeft || this.keyRight) {
                        // Scrolling speeds up the longer a direction key is held
                        heldTicks++;
                        // Each step fires once, when heldTicks equals 3, 24, 48 or 92. heldTicks
                        // keeps counting after that and moveStep stays at 48 until the keys are
                        // released.
                        switch (heldTicks) {
                            case 3: moveStep = 8; break;
                            case 24: moveStep = 16; break;
                            case 48: moveStep = 24; break;
                            // From pass 92 on, the download queue and running-download list are
                            // emptied. downloadsHeld then blocks new downloads and eviction until
                            // keyReleased finds every direction key up.
                            case 92:
                                moveStep = 48;
                                GeoMapHelper.queuedTiles.removeAllElements();
                                GeoMapHelper.downloads.removeAllElements();
                                downloadsHeld = true;
                                break;
                        }
                        // keyUp lowers offsetY, keyDown (NUM8 or DOWN) raises it, keyRight raises
                        // offsetX and keyLeft (NUM4 or LEFT) lowers it. If both keys of an axis
                        // are held, up and right win, because they run first and clear the
                        // opposite flag.
                        if (this.keyUp) {
                            offsetY -= moveStep;
                            // At row 0 the top edge of the world lies tileY*128 pixels above
                            // currentTile's top. With currentTile.tileY 2, offsetY cannot go below
                            // -256.
                            if (centerTile[1] == 0 && offsetY < -(GeoMapHelper.currentTile.tileY << 7)) {
                                offsetY = -(GeoMapHelper.currentTile.tileY << 7);
                            }
                            this.keyDown = false;
                        }
                        if (this.keyDown) {
                            offsetY += moveStep;
                            // Shift binds looser than the sums. With maxTileIndex 7 and
                            // currentTile.tileY 5 the bound is (7-5+1)<<7 = 384, and offsetY is
                            // held at 383, the last pixel row of the world.
                            if (centerTile[1] == maxTileIndex && offsetY >= (maxTileIndex - GeoMapHelper.currentTile.tileY + 1 << 7)) {
                                offsetY = (maxTileIndex - GeoMapHelper.currentTile.tileY + 1 << 7) - 1;
                            }
                            this.keyUp = false;
                        }
                        if (this.keyRight) {
                            offsetX += moveStep;
                            // The same bound on the x axis keeps the crosshair inside the last
                            // tile column.
                            if (centerTile[0] == maxTileIndex && offsetX >= (maxTileIndex - GeoMapHelper.currentTile.tileX + 1 << 7)) {
                                offsetX = (maxTileIndex - GeoMapHelper.currentTile.tileX + 1 << 7) - 1;
                            }
                            this.keyLeft = false;
                        }
                        if (this.keyLeft) {
                            offsetX -= moveStep;
                            // The left edge of the world lies tileX*128 pixels left of
                            // currentTile, so offsetX cannot go below -(tileX*128).
                            if (centerTile[0] == 0 && offsetX < -(GeoMapHelper.currentTile.tileX << 7)) {
                                offsetX = -(GeoMapHelper.currentTile.tileX << 7);
                            }
                            this.keyRight = false;
                        }
                        // A new centerTile changes which tiles the cache pass visits and which are
                        // kept on eviction.
                        centerTile = GeoMapHelper.pixelToTileIndex(offsetX, offsetY);
                    } else {
                        // With no direction key held, the speed-up starts again from 4 pixels.
                        heldTicks = 0;
                        moveStep = 4;
                    }
                    break;
                case 1:
                    handleHeldKeys();
                    break;
            }
            // Any zoom request returns to scroll mode. Only a real change of zoom rebuilds the
            // map.
            if (GeoMapHelper.zoomChanged) {
                GeoMapHelper.zoomChanged = false;
                mode = 0;
                if (GeoMapHelper.selectedZoom != GeoMapHelper.zoomLevel) {
                    // The centre is taken from the offsets before zoomLevel changes, because the
                    // offsets belong to the old zoom. rebuildMap then recentres on that point at
                    // the new zoom.
                    updateCenter();
                    GeoMapHelper.zoomLevel = GeoMapHelper.selectedZoom;
                    if (AppData.rememberZoom) {
                        AppData.saveSettings();
                    }
                    // The cache is emptied because its keys carry the old zoom and those tiles
                    // would never be visited again.
                    GeoMapHelper.queuedTiles.removeAllElements();
                    tileCache.clear();
                    GeoMapHelper.downloads.removeAllElements();
                    rebuildMap();
                }
            }
            if (movePending) {
                movePending = false;
                // Pending downloads are dropped but the cache is kept, since tiles near the new
                // centre may already be cached.
                GeoMapHelper.queuedTiles.removeAllElements();
                GeoMapHelper.downloads.removeAllElements();
                GeoMapHelper.centerLat = targetLatitude;
                GeoMapHelper.centerLon = targetLongitude;
                rebuildMap();
                // When the own position lies within 50 pixels of the new centre and the last save
                // was made at this zoom, or nothing is known yet this run (-1), TileLoader is
                // started and downloadsHeld is set.
                if (Math.abs(AppData.myPlace.screenX - offsetX) <= 50 && Math.abs(AppData.myPlace.screenY - offsetY) <= 50) {
                	if (MapCanvas.lastSavedZoom < 0 || GeoMapHelper.zoomLevel == MapCanvas.lastSavedZoom) {
                		downloadsHeld = true;
                		new TileLoader(this).start();
                	}
                }
                screen.refreshAll();
            }
            // The cache, the download queue and the saving run only while AppData.tileCaching is set;
            // otherwise the grid keeps the tiles it has.
            if (AppData.tileCaching) {
                // Drop cached tiles that are outside the visible area
                if (tileCache.size() > MapCanvas.cacheCapacity && !downloadsHeld) {
                    // Parses each key back to its column and row. For "x12y7z5", yIndex is 3 and
                    // zIndex is 5, giving 12 and 7.
                    Enumeration enumeration = tileCache.keys();
                    // Tiles within margin of centerTile on both axes are kept. With margin 1 and
                    // centerTile (12, 7), columns 11 to 13 and rows 6 to 8 stay.
                    int maxY = centerTile[1] + margin;
                    int minY = centerTile[1] - margin;
                    int minX = centerTile[0] - margin;
                    int maxX = centerTile[0] + margin;
                    while (enumeration.hasMoreElements()) {
                        int[] coords = new int[2];
                        String key = (String)enumeration.nextElement();
                        int yIndex = key.indexOf("y");
                        int zIndex = key.indexOf("z");
                        coords[0] = Integer.parseInt(key.substring(1, yIndex));
                        coords[1] = Integer.parseInt(key.substring(yIndex + 1, zIndex));
                        if (coords[0] < minX || coords[0] > maxX || coords[1] < minY || coords[1] > maxY) {
                            tileCache.remove(key);
                        }
                    }
                    System.gc();
                }
                boolean allCached = true;
                boolean atStartZoom = false;
                boolean nearCenter = false;
                MapCanvas.gridX = 0;
                MapCanvas.gridY = 0;
                // The queue is rebuilt from scratch on every pass. Because of the visiting order,
                // tiles nearest the centre are queued first.
                GeoMapHelper.queuedTiles.removeAllElements();
                if (saveMode) {
                	// A save pass starts from an empty store, so afterwards it holds only the
                	// tiles written in this pass, up to ScreenLayout.maxStored.
                	clearStore();
                }
                // Visit tiles around the center, alternating 0, 1, -1, 2, -2, ... on each axis
                while (MapCanvas.gridX < margin + 1) {
                    // gridY steps 0, 1, -1, ... until it reaches margin+1, then moves to the next
                    // column. With margin 1, gridX runs 0, 1, -1 and the loop stops at 2, so 9
                    // cells are visited; with margin 2 the count is 25.
                    if (MapCanvas.gridY == margin + 1) {
                        MapCanvas.gridY = 0;
                        if (MapCanvas.gridX > 0) {
                            MapCanvas.gridX = -MapCanvas.gridX;
                        } else {
                            MapCanvas.gridX = 1 - MapCanvas.gridX;
                        }
                        continue;
                    }
                    // Same key format as the eviction parser and tileCache expect.
                    String key = new StringBuffer()
                            .append("x").append(centerTile[0] + MapCanvas.gridX)
                            .append("y").append(centerTile[1] + MapCanvas.gridY)
                            .append("z").append(GeoMapHelper.zoomLevel)
                            .toString();
                    if (tileCache.containsKey(key)) {
                        Tile tile = (Tile)tileCache.get(key);
                        // A cached tile holding only bytes gets its image decoded here, before it
                        // is drawn.
                        if (tile.image == null && tile.imageData != null) {
                        	tile.image = Image.createImage(tile.imageData, 0, tile.imageData.length);
                        }
                        // gridPad + margin shifts view coordinates into the grid. With a 3x3 view,
                        // -1..1 map to cells 1..3 and the outer ring keeps its blank tiles; with a
                        // 5x5 view, -2..2 map to 0..4.
                        tiles[gridPad + margin + MapCanvas.gridX][gridPad + margin + MapCanvas.gridY] = tile;
                        // When the centre cell holds a different tile, the offsets are rebased so
                        // the crosshair stays on the same map point. Moving from tileX 5 to 6 with
                        // offsetX 150 adds (5-6)<<7 = -128, giving 22.
                        if (MapCanvas.gridX == 0 && MapCanvas.gridY == 0 && tile != GeoMapHelper.currentTile) {
                            offsetX += GeoMapHelper.currentTile.tileX - tile.tileX << 7;
                            offsetY += GeoMapHelper.currentTile.tileY - tile.tileY << 7;
                            GeoMapHelper.currentTile = tile;
                            GeoMapHelper.updateCoordinates();
                        }
                        if (saveMode) {
                        	saveTile(tile);
                        }
                    } else {
                        // Cells not yet cached show the blank tile until a later pass finds the
                        // downloaded one.
                        tiles[gridPad + margin + MapCanvas.gridX][gridPad + margin + MapCanvas.gridY] = emptyTile;
                        Tile newTile = new Tile(centerTile[0] + MapCanvas.gridX, centerTile[1] + MapCanvas.gridY, GeoMapHelper.zoomLevel);
                        // Coordinates outside 0..maxTileIndex lie beyond the map edge and are
                        // never queued. allCached turns false once any in-range tile is missing,
                        // so it stays true only when the whole view was cached.
                        if (newTile.tileX >= 0 && newTile.tileY >= 0 && newTile.tileX <= maxTileIndex && newTile.tileY <= maxTileIndex) {
                            allCached = false;
                            // Queues at most 9 tiles per pass, none while downloadsHeld is set,
                            // and none that GeoMapHelper.containsTileKey reports.
                            if (!GeoMapHelper.containsTileKey(newTile.coordinateKey()) && GeoMapHelper.queuedTiles.size() < 9 && !downloadsHeld) {
                                GeoMapHelper.queuedTiles.addElement(newTile);
                            }
                        }
                    }
                    if (MapCanvas.gridY > 0) {
                        MapCanvas.gridY = -MapCanvas.gridY;
                    } else {
                        MapCanvas.gridY = 1 - MapCanvas.gridY;
                    }
                }
                // atStartZoom holds when the zoom is remembered between runs or when the current
                // zoom equals AppData.defaultZoom.
                if (AppData.rememberZoom || GeoMapHelper.zoomLevel == AppData.defaultZoom) {
                	atStartZoom = true;
                }
                // Saving is unlocked only by a pass at a zoom other than lastSavedZoom that has
                // atStartZoom set.
                if (lastSavedZoom != GeoMapHelper.zoomLevel && atStartZoom) {
                	savingLocked = false;
                }
                // The own position must be within 5 pixels of the crosshair on both axes.
                if (Math.abs(AppData.myPlace.screenX - offsetX) <= 5 && Math.abs(AppData.myPlace.screenY - offsetY) <= 5) {
                	nearCenter = true;
                }
                // A save pass that found every tile cached locks saving and records its zoom.
                if (saveMode && allCached) {
                	savingLocked = true;
                	lastSavedZoom = GeoMapHelper.zoomLevel;
                }
                // saveMode is enabled for the next pass when all tiles are cached, the own
                // position is within 5 pixels of the centre, saving is unlocked and atStartZoom
                // is set. That pass saves the visible tiles, then locks saving and records the
                // zoom.
                if (allCached && nearCenter && !savingLocked && atStartZoom) {
                	saveMode = true;
                } else {
                	saveMode = false;
                }
                // requestTiles starts at most one download per pass.
                if (!downloadsHeld) {
                    requestTiles();
                }
            }
            try {
                // A full-screen clip and a grey fill clear the previous frame before tiles are
                // drawn.
                graphics.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                graphics.setGrayScale(255);
                graphics.setColor(0x999999);
                graphics.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                drawTiles();
                // Place icons and the crosshair label appear only above zoom 0.
                if (GeoMapHelper.zoomLevel > 0) {
                    drawPlaceIcons(graphics);
                }
                // Footer labels, the zoom bar, the crosshair and the status text are drawn only
                // when no popup, overlay or sub-screen is open.
                if (screen.popup == null && screen.overlay == null && screen.subScreen == null) {
                    GeoMapHelper.drawFooterLabels(graphics);
                    if (mode == 1) {
                        GeoMapHelper.drawZoomBar(graphics);
                    }
                    if (GeoMapHelper.zoomLevel > 0) {
                        // One place under the crosshair shows its name, or "That's you" for type
                        // 3. Several places show "More...".
                        if (GeoMapHelper.placesUnderCrosshair.size() == 1) {
                            GeoCache place = (GeoCache)GeoMapHelper.placesUnderCrosshair.firstElement();
                            String labelText;
                            if (place.type == 3) {
                                labelText = "That's you";
                            } else {
                                labelText = place.name;
                            }
                            if (place.type == 6 || place.type == 0) {
                                // A timestamp of -1 is shown as the fixed text instead of an
                                // elapsed time.
                                if (place.timestamp != -1L) {
                                    labelText = new StringBuffer().append(labelText).append(" ").append(ChatUtils.formatTimeAgo(place.timestamp)).toString();
                                } else {
                                    labelText = new StringBuffer().append(labelText).append("  > 2 months ago").toString();
                                }
                            }
                            GeoMapHelper.drawCenteredLabel(graphics, labelText, centerScreenX, centerScreenY);
                        } else if (GeoMapHelper.placesUnderCrosshair.size() > 1) {
                            GeoMapHelper.drawCenteredLabel(graphics, "More...", centerScreenX, centerScreenY);
                        }
                    }
                    graphics.drawImage(Icons.mapTargetIcon, centerScreenX, centerScreenY, Graphics.HCENTER | Graphics.VCENTER);
                    if (mode == 1) {
                        // Frame showing the area covered at the selected zoom level
                        int zoomDelta = GeoMapHelper.zoomLevel - GeoMapHelper.selectedZoom;
                        int frameSize = 128;
                        // With zoomLevel 5 and selectedZoom 3 the delta is 2 and the frame is 384
                        // pixels. With selectedZoom 7 it is 128 / 3 = 42 pixels. The grey square
                        // is the current 128-pixel tile, and the lines join its corners to the
                        // frame.
                        if (zoomDelta > 0) {
                            frameSize = 128 * (zoomDelta + 1);
                        } else if (zoomDelta < 0) {
                            frameSize = 128 / (-zoomDelta + 1);
                        }
                        int half = frameSize / 2;
                        graphics.setColor(0x999999);
                        graphics.drawRect(centerScreenX - 64, centerScreenY - 64, 128, 128);
                        graphics.setColor(0);
                        graphics.drawRect(centerScreenX - half, centerScreenY - half, frameSize, frameSize);
                        graphics.setColor(0x666666);
                        graphics.drawLine(centerScreenX - half, centerScreenY - half, centerScreenX - 64, centerScreenY - 64);
                        graphics.drawLine(centerScreenX + half, centerScreenY - half, centerScreenX + 64, centerScreenY - 64);
                        graphics.drawLine(centerScreenX - half, centerScreenY + half, centerScreenX - 64, centerScreenY + 64);
                        graphics.drawLine(centerScreenX + half, centerScreenY + half, centerScreenX + 64, centerScreenY + 64);
                    }
                    DrawUtil.drawStatusText(graphics);
                }
                // Layers are painted in this order, so the splash ends up on top of all others.
                if (screen.subScreen != null) {
                    screen.subScreen.paint(graphics);
                }
                if (screen.popup != null) {
                    screen.popup.paint(graphics);
                }
                if (screen.overlay != null) {
                    screen.overlay.paint(graphics);
                }
                if (screen.splash != null) {
                    screen.splash.paint(graphics);
                }
                // If any drawing call throws, the rest of the frame and this flush are skipped for
                // this pass.
                flushGraphics();
            } catch (Exception e) {
            }
            if (mode == 0) {
                // In scroll mode the centre coordinates follow the offsets after every pass, so a
                // later zoom change or rebuild starts from where the crosshair is.
                double[] coords = GeoMapHelper.pixelToLonLat(offsetX, offsetY, false);
                GeoMapHelper.centerLon = coords[0];
                GeoMapHelper.centerLat = coords[1];
            }
            if (screen.popup == null && screen.overlay == null && screen.subScreen == null) {
                GeoMapHelper.findPlacesUnderCrosshair();
            }
            // Between passes the loop waits 40 ms. While paused it waits until wake notifies lock.
            // An interrupt only ends the wait early.
            synchronized (this.lock) {
                try {
                    if (paused) {
                        this.lock.wait();
                    } else {
                        this.lock.wait(40L);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Only sets the flag. The loop stops at its next wait, after finishing the current pass.
     */
    public static void pause() {
        paused = true;
    }

    /**
     * Resumes the render loop, then runs any pending cache-list rebuild.
     */
    public final void wake() {
        synchronized (this.lock) {
            setFullScreenMode(true);
            graphics = getGraphics();
            // rebuildPending is set just before finishPending runs, so the cache list is rebuilt
            // whenever the loop is running.
            GeoMapHelper.rebuildPending = true;
            paused = false;
            this.lock.notify();
            finishPending();
        }
    }
    
    public static void finishPending() {
        // The rebuild happens once per request and only while the loop is running.
        if (GeoMapHelper.rebuildPending && running) {
            GeoMapHelper.rebuildCacheList();
            GeoMapHelper.findPlacesUnderCrosshair();
            GeoMapHelper.rebuildPending = false;
        }
    }

    /**
     * Column 0 of the grid holds tile centerTile - margin - gridPad. Its left edge lies
     * (currentTile.tileX - that index)*128 pixels left of the screen centre. With a 3x3 view and
     * both x indices at 10, columns start 256 pixels left, and offsetX 64 puts tile 10 at -64..+64
     * around the centre.
     */
    private void drawTiles() {
        int startY = centerScreenY - (GeoMapHelper.currentTile.tileY - (centerTile[1] - margin - gridPad) << 7);
        drawX = centerScreenX - (GeoMapHelper.currentTile.tileX - (centerTile[0] - margin - gridPad) << 7);
        MapCanvas.gridX = 0;
        while (MapCanvas.gridX < gridSize) {
            drawY = startY;
            MapCanvas.gridY = 0;
            while (MapCanvas.gridY < gridSize) {
                // The grid is indexed [column][row], so gridX moves right and gridY moves down in
                // steps of 128 pixels.
                graphics.drawImage(tiles[MapCanvas.gridX][MapCanvas.gridY].image, drawX - offsetX, drawY - offsetY, Graphics.TOP | Graphics.LEFT);
                drawY += 128;
                MapCanvas.gridY++;
            }
            drawX += 128;
            MapCanvas.gridX++;
        }
    }

    private void drawPlaceIcons(Graphics g) {
        Enumeration enumeration = GeoMapHelper.cachesInView.elements();
        while (enumeration.hasMoreElements()) {
            GeoCache place = (GeoCache)enumeration.nextElement();
            // Place coordinates share the pixel frame of offsetX/offsetY, so a place whose screenX
            // equals offsetX is drawn at the crosshair.
            drawX = centerScreenX + place.screenX - offsetX;
            drawY = centerScreenY + place.screenY - offsetY;
            // Icons up to 10 pixels beyond the screen are still drawn, so a partly visible icon is
            // not cut off at the edge.
            if (drawX > -10 && drawX < ScreenLayout.screenWidth + 10 && drawY > -10 && drawY < ScreenLayout.screenHeight + 10) {
                // Types 7, 6 and 2 are drawn only from zoom 3 up. Types 1, 7 and 2 use their category as an
                // index into the icon arrays.
                switch (place.type) {
                    case 1:
                        g.drawImage(Icons.locationIcons[place.category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(Icons.friendOverlay, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 7:
                        if (GeoMapHelper.zoomLevel >= 3) {
                            g.drawImage(Icons.locationIcons[place.category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    case 3:
                        g.drawImage(Icons.meIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 6:
                        if (GeoMapHelper.zoomLevel >= 3) {
                            g.drawImage(Icons.onlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    case 2:
                        if (GeoMapHelper.zoomLevel >= 3) {
                            g.drawImage(Icons.locationGrssIcons[place.category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    case 0:
                        if (place.online) {
                            g.drawImage(Icons.onlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(Icons.offlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        g.drawImage(Icons.friendOverlay, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Converts the current offsets into GeoMapHelper's centre longitude and latitude, with the
     * third argument set to true.
     */
    public static void updateCenter() {
        double[] coords = GeoMapHelper.pixelToLonLat(offsetX, offsetY, true);
        GeoMapHelper.centerLon = coords[0];
        GeoMapHelper.centerLat = coords[1];
    }

    /**
     * Recentres the map on GeoMapHelper.centerLon/centerLat at the current zoom. It clears the
     * grid and place list, finds the centre tile and its geographic bounds, replaces currentTile,
     * and then derives the offsets from the centre point.
     */
    public final void rebuildMap() {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                tiles[row][col] = emptyTile;
            }
        }
        GeoMapHelper.cachesInView.removeAllElements();
        margin = viewSize / 2;
        centerTile = GeoMapHelper.lonLatToTile(GeoMapHelper.centerLon, GeoMapHelper.centerLat, GeoMapHelper.zoomLevel);
        offsetX = 64;
        offsetY = 64;
        MapCanvas.maxTileIndex = (1 << GeoMapHelper.zoomLevel) - 1;
        int tileX = centerTile[0];
        int tileY = centerTile[1];
        // Each tile covers an equal slice of longitude. Zoom 3 gives 45 degrees per tile, so tile
        // 2 starts at -90.
        double lonStep = 360.0 / (MapCanvas.maxTileIndex + 1);
        double lonOffset = -180.0 + tileX * lonStep;
        // Rows are measured in Mercator units, from 1 at the top to -1 at the bottom. Zoom 3 gives
        // a step of -0.25, so row 2 starts at 0.5.
        double latStep = -2.0 / (MapCanvas.maxTileIndex + 1);
        double latOffset = 1.0 + tileY * latStep;
        
        // Inverse Mercator projection of the tile's top and bottom edges
        double southRad = 2.0 * ChatUtils.atan(ChatUtils.exp(Math.PI * (latOffset + latStep))) - 1.5707963267948966;
        double southDeg = 57.29577951308232 * southRad;
        double northRad = 2.0 * ChatUtils.atan(ChatUtils.exp(Math.PI * latOffset)) - 1.5707963267948966;
        double northDeg = 57.29577951308232 * northRad;
        
        // Because latStep is negative, northDeg holds the tile's upper latitude and latSpan its
        // height. For zoom 1, tile (1, 0) both come out at about 85.05, giving edges at 0 and
        // 85.05 degrees.
        double latSpan = northDeg - southDeg;
        if (lonStep < 0.0) {
            lonOffset += lonStep;
            lonStep = -lonStep;
        }
        if (latSpan < 0.0) {
            northDeg += latSpan;
            latSpan = -latSpan;
        }
        // The centre tile is built with the blank image and its bounds. It becomes the tile the
        // offsets are relative to before lonLatToPixel runs.
        GeoMapHelper.currentTile = new Tile(Icons.blankMap, tileX, tileY, GeoMapHelper.zoomLevel, lonStep, latSpan, lonOffset, northDeg);
        int[] pixel = GeoMapHelper.lonLatToPixel(GeoMapHelper.centerLon, GeoMapHelper.centerLat);
        offsetX = pixel[0];
        offsetY = pixel[1];
        // The place list is rebuilt last, after cachesInView was emptied above and the new centre
        // and offsets are in place.
        GeoMapHelper.rebuildCacheList();
    }

    public final void reset() {
        // largeMapView uses a 5x5 view that fills the whole grid and a larger cache. With a 3x3 view
        // the initial capacity is 16 instead of 107.
        if (AppData.largeMapView) {
            viewSize = 5;
            cacheCapacity = 75;
            gridPad = 0;
        } else {
            viewSize = 3;
            cacheCapacity = 9;
            gridPad = 1;
        }
        // The cache is replaced and the map rebuilt, so the grid, margin and eviction threshold
        // all match the chosen view.
        tileCache = new Hashtable((int)((cacheCapacity + viewSize) * 1.33) + 1);
        rebuildMap();
    }

    private void requestTiles() {
        // One tile is taken from the head of the queue per call, and only while fewer than 9
        // downloads are in the list.
        if (!GeoMapHelper.queuedTiles.isEmpty() && GeoMapHelper.downloads.size() < 9) {
            Tile tile = (Tile)GeoMapHelper.queuedTiles.firstElement();
            GeoMapHelper.queuedTiles.removeElementAt(0);
            String url = new StringBuffer()
                    .append("http://tiles.example/tilecache/1.0.0/jpg/")
                    .append(tile.tileZoom)
                    .append("/")
                    .append(tile.tileX)
                    .append("/")
                    .append(tile.tileY)
                    .toString();
            // The downloader shares the screen's request limiter and is listed in
            // GeoMapHelper.downloads before it starts.
            TileDownloader downloader = new TileDownloader(screen.requestLimiter, url, tile, screen);
            GeoMapHelper.downloads.addElement(downloader);
            downloader.start();
        }
        // Finished downloaders are dropped from the list, freeing slots under the limit of 9 for
        // later passes.
        for (int i = 0; i < GeoMapHelper.downloads.size(); i++) {
            if (!((TileDownloader)GeoMapHelper.downloads.elementAt(i)).isAlive()) {
                GeoMapHelper.downloads.removeElementAt(i);
            }
        }
    }

    public static void clearDownloads() {
        GeoMapHelper.downloads.removeAllElements();
    }

    public static MainCanvas getScreen(MapCanvas map) {
        return map.screen;
    }

    public static void setSavingLocked(boolean locked) {
        savingLocked = locked;
    }

    public static void setDownloadsHeld(boolean held) {
        downloadsHeld = held;
    }

    /**
     * Only records the target. The loop applies it on its next pass, recentring the map and
     * possibly starting TileLoader.
     */
    public static void setTarget(double longitude, double latitude) {
        movePending = true;
        targetLongitude = longitude;
        targetLatitude = latitude;
    }

    /**
     * Any key resets AppData.lastKeyTime. While a popup, overlay or sub-screen exists, map keys are
     * ignored and the key goes to the one of popup, overlay and sub-screen that has focus; nothing
     * receives it while the splash exists.
     */
    public final void keyPressed(int keyCode) {
        AppData.lastKeyTime = System.currentTimeMillis();
        if (AppData.userIdle) {
            MainCanvas.resetKeyTimer();
        }
        // The active layer is updated before the checks below, so focus reflects any change it
        // makes.
        screen.updateActiveLayer();
        if (screen.popup != null || screen.overlay != null || screen.subScreen != null) {
            // Forward the key to the layer that has focus
            if (screen.splash == null) {
            	if (screen.popup != null) {
            		if (screen.popup.hasFocus) {
            			screen.popup.handleKey(keyCode);
            			return;
            		}
            	}
            	if (screen.overlay != null) {
            		if (screen.overlay.hasFocus) {
            			screen.overlay.handleKey(keyCode);
            			return;
            		}
            	}
            	if (screen.subScreen != null) {
            		if (screen.subScreen.hasFocus) {
            			screen.subScreen.handleKey(keyCode);
            		}
            	}
            }
            return;
        }
        // Codes -7, -8, -11 and NUM0 all navigate to screen 9. Code -6 opens the Actions overlay
        // with action codes 9 to 16.
        switch (keyCode) {
            case -11:
            case -8:
                screen.navigate((short) 9);
                return;
            case -7:
                screen.navigate((short) 9);
                return;
            case -6:
                short[] menuCodes = new short[]{9, 10, 11, 12, 13, 14, 15, 16};
                ActionMenu menu = new ActionMenu(screen, 0, menuCodes, null, "Actions");
                screen.setOverlay(menu);
                return;
            // Pound and NUM3 lower selectedZoom to no less than 1, while star and NUM1 raise it to
            // no more than 17. scheduleRefresh is called even when the limit stops the change.
            case KEY_POUND:
                if (GeoMapHelper.selectedZoom > 1) {
                    GeoMapHelper.selectedZoom--;
                }
                GeoMapHelper.scheduleRefresh();
                return;
            case KEY_STAR:
                if (GeoMapHelper.selectedZoom < 17) {
                    GeoMapHelper.selectedZoom++;
                }
                GeoMapHelper.scheduleRefresh();
                return;
            case KEY_NUM0:
                screen.navigate((short) 9);
                return;
            case KEY_NUM1:
                if (GeoMapHelper.selectedZoom < 17) {
                    GeoMapHelper.selectedZoom++;
                }
                GeoMapHelper.scheduleRefresh();
                return;
            // Direction keys only set flags, and run moves the map on its next pass.
            case KEY_NUM2: this.keyUp = true; return;
            case KEY_NUM3:
                if (GeoMapHelper.selectedZoom > 1) {
                    GeoMapHelper.selectedZoom--;
                }
                GeoMapHelper.scheduleRefresh();
                return;
            case KEY_NUM4: this.keyLeft = true; return;
            case KEY_NUM5: activate(); return;
            case KEY_NUM6: this.keyRight = true; return;
            case KEY_NUM7: return;
            case KEY_NUM8: this.keyDown = true; return;
            case KEY_NUM9: return;
            default:
                switch (getGameAction(keyCode)) {
                    case UP: this.keyUp = true; return;
                    case LEFT: this.keyLeft = true; return;
                    case RIGHT: this.keyRight = true; return;
                    case DOWN: this.keyDown = true; return;
                    case FIRE: activate(); return;
                    default: return;
                }
        }
    }

    @Override
	protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0: break;
            case KEY_NUM2:
            	this.keyUp = false;
	            break;
            case KEY_NUM1: break;
            case KEY_NUM3: break;
            case KEY_NUM4:
            	this.keyLeft = false;
	            break;
            case KEY_NUM5: break;
            case KEY_NUM6:
            	this.keyRight = false;
	            break;
            case KEY_NUM7: break;
            case KEY_NUM8:
            	this.keyDown = false;
	            break;
            case KEY_NUM9: break;
            default:
                switch (getGameAction(keyCode)) {
                    case UP:
                    	this.keyUp = false;
                        break;
                    case LEFT:
                    	this.keyLeft = false;
                        break;
                    case RIGHT:
                    	this.keyRight = false;
                        break;
                    case DOWN:
                    	this.keyDown = false;
                        break;
                }
        }
        // Downloads resume only when no layer is open and every direction key is up. A release
        // while a popup is open leaves downloadsHeld set.
        if (screen.popup == null && screen.overlay == null && screen.subScreen == null) {
            if (!this.keyDown && !this.keyUp && !this.keyLeft && !this.keyRight) {
                downloadsHeld = false;
            }
        }
    }

    /**
     * In mode 0, with no place under the target it updates the centre and runs action 13. A single
     * place is stored in AppData.currentPlace before navigating, and several lead to the list.
     * Modes 0 and 1 then cancel the refresh timer and apply the selected zoom.
     */
    private void activate() {
        int count;
        switch (mode) {
            case 0:
                count = GeoMapHelper.placesUnderCrosshair.size();
                switch (count) {
                	case 0:
                		updateCenter();
                		ActionMenu.performAction(screen, (short) 13);
                		break;
                    case 1:
                    	AppData.currentPlace =  (GeoCache)GeoMapHelper.placesUnderCrosshair.firstElement();
                        screen.navigate((short) 216);
                        break;
                    default:
                        screen.navigate((short) 229);
                        break;
                }
                break;
            case 1:
                break;
            default:
                return;
        }
        // Cancelling the refresh timer makes the selected zoom take effect now rather than when
        // the timer fires. Mode 1 skips the place handling and comes straight here.
        if (GeoMapHelper.refreshTimer != null) {
            GeoMapHelper.refreshTimer.cancel();
            GeoMapHelper.refreshTimer = null;
        }
        GeoMapHelper.selectZoom(GeoMapHelper.selectedZoom);
    }

    /**
     * In zoom-select mode keyDown (NUM8 or DOWN) lowers the selected zoom and keyUp (NUM2 or UP)
     * raises it. The flags are cleared, so each press moves one step.
     */
    private void handleHeldKeys() {
        try {
            if (this.keyDown) {
                if (GeoMapHelper.selectedZoom > 1) {
                    GeoMapHelper.selectedZoom--;
                }
                // Each step also restarts the refresh schedule, even when the zoom is already at
                // its limit.
                GeoMapHelper.scheduleRefresh();
                this.keyDown = false;
            }
            if (this.keyUp) {
                if (GeoMapHelper.selectedZoom < 17) {
                    GeoMapHelper.selectedZoom++;
                }
                GeoMapHelper.scheduleRefresh();
                this.keyUp = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * With every flag cleared, the next pass in scroll mode resets heldTicks and moveStep.
     */
    public final void clearKeys() {
        this.keyRight = false;
        this.keyLeft = false;
        this.keyDown = false;
        this.keyUp = false;
    }
}
