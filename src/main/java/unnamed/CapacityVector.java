package unnamed;

import java.util.Vector;

/**
 * Vector of tiles waiting to be downloaded; MapCanvas keeps it at 9 entries or fewer.
 */
public final class CapacityVector extends Vector {
	public CapacityVector(int capacity) {
		super(capacity);
	}
}
