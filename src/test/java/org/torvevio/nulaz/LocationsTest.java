package org.torvevio.nulaz;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 8: locations (4): add by address (406 -> 407), favourites, public, delete (310), SMS my location (413). */
public class LocationsTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Moves the focus down to the row (the list shown) and opens its action menu; returns the menu's labels. */
	static String menu(final Phone phone, final String row) throws Exception {
		phone.waitRow(row, true);
		Phone.waitFor("the list shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return phone.current() == phone.mainCanvas();
			}
		});
		phone.focus(row);
		String[] labels = phone.menu();
		phone.paint();
		return java.util.Arrays.toString(labels);
	}

	/** Picks an entry of the open action menu. */
	static void pick(final Phone phone, String label) throws Exception {
		int i = java.util.Arrays.asList((String[]) Phone.get(phone.layer("overlay"), "itemLabels")).indexOf(label);
		assertTrue(label, i >= 0);
		for (int k = 0; k < i; k++)
			phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
	}

	/** The place of that name in a table of AppData (namedPlaces: my favourites, the map's favourites layer), or null. */
	static Object place(Phone phone, String table, String name) throws Exception {
		for (Object p : ((Hashtable<?, ?>) phone.stat("AppData", table)).values())
			if (name.equals(Phone.get(p, "name")))
				return p;
		return null;
	}

	/** Waits for an alert (PopupList) and returns "title: text". */
	static String alert(Phone phone) throws Exception {
		phone.waitLayer("popup", "PopupList");
		Object popup = phone.layer("popup");
		StringBuilder sb = new StringBuilder().append(Phone.get(popup, "panelTitle")).append(':');
		for (Object line : (Vector<?>) Phone.get(popup, "entries"))
			for (Object part : (Vector<?>) line)
				sb.append(' ').append(String.valueOf(part).trim());
		return sb.toString();
	}

	static void waitForm(final Phone phone, final String simpleName) throws Exception {
		Phone.waitFor(simpleName, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return simpleName.equals(phone.current().getClass().getSimpleName());
			}
		});
	}

	/** How many requests of this phone's session reached the endpoint. */
	static int requests(Phone phone, String endpoint) throws Exception {
		int n = 0;
		for (String r : Phone.server.requestLog())
			if (r.contains("/" + endpoint + ".php PHPSESSID=" + phone.stat("AppData", "sessionId") + "&"))
				n++;
		return n;
	}

	/** Add by an address the stub knows, name it: in the list and on the map's favourites layer; delete it: gone. */
	@Test
	public void addByAddressThenDelete() throws Exception {
		Phone.register("locann", "pw");
		phone = Phone.login("locann", "pw");
		phone.open(2);
		menu(phone, "Create Location");
		pick(phone, "Create Location");
		phone.fill("Damrak 1", "1012 LG", "Amsterdam", "");
		phone.command("Search");
		waitForm(phone, "AddLocationForm");
		phone.fill("Harbour view");
		phone.command("OK");
		phone.waitRow("Harbour view", true);
		phone.paint();
		final Object spot = place(phone, "favouritesById", "Harbour view");
		assertEquals(52.3765, (Double) Phone.get(spot, "latitude"), 1e-9);
		assertEquals("[Harbour view]", Phone.server.profile("locann").get("favourites").toString());
		assertEquals("[View Details, Show on Map, Set as My Location, Share With Public, Delete Location]", menu(phone, "Harbour view"));
		pick(phone, "Show on Map");
		Phone.waitFor("the place on the map", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return phone.current() == Phone.get(phone.mainCanvas(), "mapCanvas")
						&& ((Vector) phone.stat("GeoMapHelper", "cachesInView")).contains(spot);
			}
		});
		phone.open(2);
		menu(phone, "Harbour view");
		pick(phone, "Delete Location");
		phone.waitLayer("popup", "DeleteLocationCommand");
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		phone.waitRow("Harbour view", false);
		assertNull(place(phone, "favouritesById", "Harbour view"));
		assertEquals("[]", Phone.server.profile("locann").get("favourites").toString());
	}

	/** A missing city (postal code without country), an address the look-up does not know and an empty name each
	 *  stop with an alert that leads back to the form; nothing is created. */
	@Test
	public void missingFieldsAndUnknownAddressCreateNothing() throws Exception {
		Phone.register("locbob", "pw");
		phone = Phone.login("locbob", "pw");
		phone.open(2);
		menu(phone, "Create Location");
		pick(phone, "Create Location");
		phone.fill("Damrak 1", "1012 LG", "", "");
		phone.command("Search");
		assertEquals("Error: You did not fill in the following fields: Country", alert(phone));
		assertEquals(0, requests(phone, "check_location"));
		phone.key(Phone.SOFT_LEFT);
		waitForm(phone, "LocationScreen");
		phone.fill("Nowhere 9", "", "Atlantis", "");
		phone.command("Search");
		assertEquals("Loc. not found: Loc. not found", alert(phone));
		phone.key(Phone.SOFT_LEFT);
		waitForm(phone, "LocationScreen");
		phone.fill("Dam 1", "", "Amsterdam", "");
		phone.command("Search");
		waitForm(phone, "AddLocationForm");
		phone.command("OK");
		assertEquals("Error: You did not fill in the following fields: Name", alert(phone));
		phone.key(Phone.SOFT_LEFT);
		waitForm(phone, "AddLocationForm");
		phone.command("Back");
		phone.waitRow("Create Location", true);
		assertNull(phone.stat("AppData", "pendingPlace"));
		assertEquals(0, requests(phone, "add_location"));
		assertEquals("[]", Phone.server.profile("locbob").get("favourites").toString());
	}

	/** The lists follow the server: my private location only under favourites, public ones under Public with
	 *  "Add To Favorites" (319), which makes one mine (once: a second time is refused here); "Share With Public"
	 *  (314) puts mine in the server's public list. */
	@Test
	public void favouriteAndPublicFlagsFollowTheServer() throws Exception {
		phone = Phone.login("alice", "alice123");
		phone.open(2);
		phone.waitRow("Alice's cafe", true);
		assertFalse(phone.rows().contains("Vondelpark"));
		phone.key(Phone.RIGHT);
		phone.waitRow("Vondelpark", true);
		assertFalse(phone.rows().contains("Alice's cafe"));
		assertEquals("[View Details, Show on Map, Set as My Location, Add To Favorites]", menu(phone, "Vondelpark"));
		pick(phone, "Add To Favorites");
		phone.waitLayer("popup", "AddPrivateLocationAction");
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("Vondelpark in my favourites", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return place(phone, "favouritesById", "Vondelpark") != null;
			}
		});
		assertEquals("[Alice's cafe, Vondelpark]", Phone.server.profile("alice").get("favourites").toString());
		menu(phone, "Vondelpark");
		pick(phone, "Add To Favorites");
		phone.waitLayer("popup", "AddPrivateLocationAction");
		phone.key(Phone.SOFT_LEFT);
		assertTrue(alert(phone).startsWith("Error: You already have a location"));
		assertEquals(1, requests(phone, "add_user_location"));
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.LEFT);
		phone.waitRow("Vondelpark", true);
		menu(phone, "Alice's cafe");
		pick(phone, "Share With Public");
		phone.waitLayer("popup", "SetVisibilityAction");
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		assertEquals("Share With Public: The location is now public.", alert(phone));
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.RIGHT);
		phone.waitRow("Alice's cafe", true);
	}

	/** On the map (7): "Create Location" makes a place at the crosshair, named in 407; "Send My Location" (413)
	 *  refuses a number shorter than 9 digits and sends the message with the server's link for my location. */
	@Test
	public void mapCreatesAtCrosshairAndSendsMyLocation() throws Exception {
		Phone.register("locdan", "pw");
		phone = Phone.login("locdan", "pw");
		phone.open(1);
		phone.menu();
		pick(phone, "Create Location");
		assertEquals("Create Location?: Do you want to create a location here?", alert(phone));
		phone.key(Phone.SOFT_LEFT);
		waitForm(phone, "AddLocationForm");
		phone.fill("Crosshair spot");
		phone.command("OK");
		Phone.waitFor("the new place", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return place(phone, "favouritesById", "Crosshair spot") != null && phone.current() instanceof Canvas;
			}
		});
		Object spot = place(phone, "favouritesById", "Crosshair spot");
		assertEquals(52.3731, (Double) Phone.get(spot, "latitude"), 1e-3);
		assertEquals(4.8922, (Double) Phone.get(spot, "longitude"), 1e-3);
		phone.menu();
		pick(phone, "Send My Location");
		waitForm(phone, "SmsScreen");
		phone.fill("+316123", null);
		phone.command("Send");
		assertEquals("Error: You must first enter a valid phone number.", alert(phone));
		phone.key(Phone.SOFT_LEFT);
		waitForm(phone, "SmsScreen");
		phone.fill("+31612345678", null);
		phone.command("Send");
		assertEquals("Info: Your SMS was sent successfully.", alert(phone));
		assertEquals("+31612345678: Hi. Click on the link below to see my current location :) \n\n"
				+ "My location: http://maps.service.example/?a=52.3731&o=4.8922", Phone.server.smsLog().get(Phone.server.smsLog().size() - 1));
	}
}
