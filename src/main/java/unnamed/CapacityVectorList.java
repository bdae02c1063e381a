package unnamed;

import java.util.Vector;

/**
 * Vector of running TileDownloader threads; MapCanvas starts a new one only below 9 entries.
 */
public final class CapacityVectorList extends Vector {
	public CapacityVectorList(int capacity) {
		super(capacity);
	}
}
