package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Job 7: the map (tiles, pan, zoom, select under the crosshair, tile store). */
public class MapTest {
	private static final String TILES = "GET http://tiles.example/tilecache/1.0.0/jpg/";
	private Phone phone;
	/** Length of the server's request log when the last login began. */
	static int mark;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Registers a fresh user at lat/lon, starts with empty stores and logs in. */
	static Phone login(String name, double lat, double lon) throws Exception {
		Phone.register(name, "pw");
		Phone.server.setPosition(name, lat, lon);
		mark = Phone.server.requestLog().size();
		return Phone.login(name, "pw");
	}

	static List<String> tilesFrom(int from) {
		List<String> log = Phone.server.requestLog();
		log = log.subList(from, log.size());
		log.removeIf(s -> !s.startsWith(TILES));
		log.replaceAll(s -> s.substring(TILES.length()));
		return log;
	}

	static void waitTiles(final int from, final String... zxy) throws Exception {
		for (final String t : zxy)
			Phone.waitFor("tile " + t, new Callable<Boolean>() {
				public Boolean call() {
					return tilesFrom(from).contains(t);
				}
			});
	}

	/** The 3x3 view around (52.3731, 4.8922) at zoom 12 (centre tile 2103/1346), columns x0..x0+2. */
	static String[] view(int z, int x0, int y0) {
		String[] t = new String[9];
		for (int i = 0; i < 9; i++)
			t[i] = z + "/" + (x0 + i / 3) + "/" + (y0 + i % 3);
		return t;
	}

	int zoom() throws Exception {
		return ((Integer) phone.stat("GeoMapHelper", "zoomLevel")).intValue();
	}

	/** Log in at a known position, open the map: its 3x3 tiles are fetched, drawn and shown on the phone; pan east one tile. */
	@Test
	public void mapShowsTilesAroundMeAndPans() throws Exception {
		phone = login("mapjob", 52.3731, 4.8922);
		Phone.server.shortTiles.set(1); // the first tile comes short: it is not taken but fetched again
		phone.open(1);
		waitTiles(mark, view(12, 2102, 1345));
		Phone.waitFor("9 tiles drawn", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object[][] grid = (Object[][]) phone.stat("MapCanvas", "tiles");
				for (int i = 1; i <= 3; i++)
					for (int j = 1; j <= 3; j++)
						if (Phone.get(grid[i][j], "image") == null || (Integer) Phone.get(grid[i][j], "tileZoom") != 12)
							return false;
				return true;
			}
		});
		Phone.waitFor("the phone showing the tiles", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				int[] px = new int[1];
				phone.paint().getRGB(px, 0, 1, 100, 80, 1, 1); // inside the tile above the centre: its colour, not white or grey
				for (int shift = 0; shift <= 16; shift += 8)
					if ((px[0] >> shift & 0xFF) < 196 || (px[0] >> shift & 0xFF) > 244)
						return false;
				return true;
			}
		});
		assertFalse(tilesFrom(mark).toString(), tilesFrom(mark).contains("12/2105/1346"));
		assertEquals(tilesFrom(mark).toString(), 10, tilesFrom(mark).size());
		int from = Phone.server.requestLog().size();
		phone.key('6');
		Phone.waitFor("centre on the next column", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((int[]) phone.stat("MapCanvas", "centerTile"))[0] == 2104;
			}
		});
		Phone.call(phone.current(), "keyReleased", Integer.valueOf('6'));
		waitTiles(from, "12/2105/1346", "12/2105/1345", "12/2105/1347");
		assertEquals(tilesFrom(from).toString(), 3, tilesFrom(from).size());
		phone.paint();
	}

	/** A zoom key shows the choice and applies it 2 s after the last key, FIRE applies it at once; tile x/y follow the zoom. */
	@Test
	public void zoomAppliesAfterDelayOrOnFire() throws Exception {
		phone = login("mapzoom", 52.3731, 4.8922);
		phone.open(1);
		waitTiles(mark, "12/2103/1346");
		int from = Phone.server.requestLog().size();
		phone.key('*');
		assertEquals(13, phone.stat("GeoMapHelper", "selectedZoom"));
		phone.paint();
		Thread.sleep(1200);
		assertEquals(12, zoom());
		Phone.waitFor("zoom 13", () -> zoom() == 13);
		waitTiles(from, "13/4207/2692");
		assertEquals("13/4207/2692", tilesFrom(from).stream().filter(t -> t.startsWith("13/")).findFirst().get());
		from = Phone.server.requestLog().size();
		phone.keys('#', Phone.FIRE);
		Thread.sleep(600);
		assertEquals(12, zoom());
		assertNull(phone.stat("GeoMapHelper", "refreshTimer"));
		waitTiles(from, "12/2103/1346");
		assertEquals("12/2103/1346", tilesFrom(from).stream().filter(t -> t.startsWith("12/")).findFirst().get());
	}

	/** FIRE on the crosshair: only me there opens my info (216); me, a public place and a public user open the list (229). */
	@Test
	public void fireOpensInfoForOneItemAndListForSeveral() throws Exception {
		phone = login("mapfire1", 52.3731, 4.8922);
		phone.open(1);
		Phone.waitFor("me under the crosshair", () -> ((List) phone.stat("GeoMapHelper", "placesUnderCrosshair")).size() == 1);
		phone.key(Phone.FIRE);
		phone.waitLayer("subScreen", "InfoScreen");
		assertEquals(phone.stat("AppData", "myPlace"), phone.stat("AppData", "currentPlace"));
		phone.paint();
		phone.stop();
		// Rijksmuseum: a public location, and carol, a public user, stand there
		phone = login("mapfire2", 52.3600, 4.8852);
		phone.open(1);
		Phone.waitFor("three under the crosshair", () -> ((List) phone.stat("GeoMapHelper", "placesUnderCrosshair")).size() == 3);
		phone.key(Phone.FIRE);
		phone.waitLayer("subScreen", "ItemListScreen");
		assertEquals((short) 229, Phone.get(phone.layer("subScreen"), "listType"));
		assertEquals(4, ((String[]) Phone.get(phone.layer("subScreen"), "items")).length);
		phone.paint();
	}

	/** The tile store keeps at most maxStored tiles and hands them back on the next start: those are not fetched again. */
	@Test
	public void tileStoreKeepsMaxStoredAndReloadsThem() throws Exception {
		phone = login("mapstore", 52.3731, 4.8922);
		phone.setStat("ScreenLayout", "maxStored", 4);
		phone.open(1);
		waitTiles(mark, view(12, 2102, 1345));
		Phone.waitFor("tiles stored", () -> (Boolean) phone.stat("MapCanvas", "savingLocked"));
		RecordStore rs = RecordStore.openRecordStore("Nulaz_TILES", false);
		assertEquals(4, rs.getNumRecords());
		rs.closeRecordStore();
		phone.stop();
		int from = Phone.server.requestLog().size();
		phone = Phone.start(false);
		phone.fill(null, "pw");
		phone.command("Login");
		phone.settled();
		phone.open(1);
		Phone.waitFor("9 tiles in the cache", () -> ((java.util.Hashtable) phone.stat("MapCanvas", "tileCache")).size() == 9);
		List<String> fetched = tilesFrom(from);
		// the stored tiles come back from the store, not the network (a download queued while the
		// loader still runs may fetch one of them again: seen once in about ten runs)
		assertTrue(fetched.toString(), fetched.size() >= 5 && fetched.size() < 9);
		assertFalse(fetched.toString(), fetched.contains("12/2103/1346"));
	}
}
