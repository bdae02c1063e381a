package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Background thread that fills the in-memory tile cache from the tile record store.
 * <p>
 * The first record decides: {@code MapCanvas.lastSavedZoom} is set to the current zoom and,
 * if the stored tile's zoom differs, loading stops with {@code setSavingLocked(false)}.
 * Otherwise the canvas is reset, the garbage collector is called twice and every tile is
 * put into {@link MapCanvas#tileCache}; after the last one {@code setSavingLocked(true)}
 * is called. A "Loading tiles..." toast is shown while loading.
 */
final class TileLoader extends Thread {
    /** Reference to the owning map canvas. */
    private final MapCanvas owner;

    /**
     * @param owner map canvas whose screen shows the toasts and whose state is reset.
     */
    TileLoader(MapCanvas owner) {
        this.owner = owner;
    }

    /**
     * Populates {@link MapCanvas#tileCache} from the tile record store; errors are ignored
     * after trying to close the store.
     */
    public final void run() {
        RecordStore tileStore = null;

        try {
            MapCanvas.getScreen(owner).showToast("Loading tiles...", false, false);

            // Open (or create) persistent tile store.
            tileStore = RecordStore.openRecordStore("Nulaz_TILES", true, RecordStore.AUTHMODE_PRIVATE, true);
            final int numRecords = tileStore.getNumRecords();

            for(int i = 1; i <= numRecords; i++) {
                // Load one tile.
                final Tile tile = MapCanvas.loadTile(i, tileStore);

                // On first record, check the zoom; stored tiles of another zoom are not used.
                if(i == 1) {
                    MapCanvas.lastSavedZoom = GeoMapHelper.zoomLevel;
                    if(tile.tileZoom != GeoMapHelper.zoomLevel) {
                        MapCanvas.setSavingLocked(false);
                        break;
                    }
                    owner.reset();
                    System.gc();
                    System.gc();
                }

                // Insert into in-memory cache.
                MapCanvas.tileCache.put(tile.coordinateKey(), tile);

                if(i == numRecords) {
                    MapCanvas.setSavingLocked(true);
                }
            }

            tileStore.closeRecordStore();

        } catch(Exception ignore) {
            // Try to close the store; this also fails if it was never opened.
            try {
                tileStore.closeRecordStore();
            } catch(Exception ignore1) {
            }
        } finally {
            MapCanvas.setDownloadsHeld(false);
        }

        // Clear the "Loading tiles..." toast.
        MapCanvas.getScreen(owner).clearToast("Loading tiles...", false);
    }
}
