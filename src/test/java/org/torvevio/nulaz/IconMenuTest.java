package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: the icon menu (9), help and the sponsor banner. */
public class IconMenuTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Opens the menu from the chat list with its right soft key. */
	private Object openMenu() throws Exception {
		phone.key(Phone.SOFT_RIGHT);
		phone.waitLayer("subScreen", "IconMenuScreen");
		return phone.layer("subScreen");
	}

	private String icon() throws Exception {
		return (String) Phone.get(phone.layer("subScreen"), "name");
	}

	private void waitBrowsed(final String url) throws Exception {
		Phone.waitFor("browser opening " + url, new Callable<Boolean>() {
			public Boolean call() {
				return phone.browsed.contains(url);
			}
		});
	}

	/** The job: from the chat list the menu opens on Chats; two steps left reach the map; from the map the menu
	 *  opens on Map and two steps right reach Chats, which opens the chat list again. */
	@Test
	public void menuOpensMapAndChats() throws Exception {
		Phone.register("imenu1", "pw");
		phone = Phone.login("imenu1", "pw");
		openMenu();
		assertEquals("Chats", icon());
		phone.paint();
		phone.keys(Phone.LEFT, Phone.LEFT);
		assertEquals("Map", icon());
		phone.key(Phone.FIRE);
		Phone.waitFor("the map", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return phone.screenId() == 7 && phone.current() == phone.get(phone.mainCanvas(), "mapCanvas");
			}
		});
		phone.key(Phone.SOFT_RIGHT);
		phone.waitLayer("subScreen", "IconMenuScreen");
		assertEquals("Map", icon());
		phone.paint();
		phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals("Chats", icon());
		phone.key(Phone.FIRE);
		phone.waitLayer("mainScreen", "ChatListScreen");
		assertEquals(3, phone.screenId());
		assertEquals(null, phone.layer("subScreen"));
		phone.paint();
	}

	/** Left from the first icon wraps to Exit, right from Exit wraps to Friends; up and down wrap between rows. */
	@Test
	public void wrapsAtBothEnds() throws Exception {
		Phone.register("imenu2", "pw");
		phone = Phone.login("imenu2", "pw");
		openMenu();
		phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals("Friends", icon());
		phone.key(Phone.LEFT);
		assertEquals("Exit", icon());
		phone.key(Phone.RIGHT);
		assertEquals("Friends", icon());
		phone.key(Phone.DOWN);
		assertEquals("Chats", icon());
		phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
		assertEquals("Exit", icon());
		phone.key(Phone.UP);
		assertEquals("Help", icon());
	}

	/** Exit asks first: No keeps the program running, Yes opens the logout screen, which posts logout.php and exits. */
	@Test
	public void exitAsksFirst() throws Exception {
		Phone.register("imenu3", "pw");
		phone = Phone.login("imenu3", "pw");
		openMenu();
		phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN); // Help, then below it Exit (going right, a loaded banner comes first)
		assertEquals("Exit", icon());
		phone.key(Phone.FIRE);
		phone.waitLayer("popup", "PopupList");
		assertSame(phone.stat("Labels", "STATE_CONFIRM"), Phone.get(phone.layer("popup"), "labels"));
		phone.paint();
		phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor("the popup to close", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return phone.layer("popup") == null;
			}
		});
		assertEquals("IconMenuScreen", phone.layerName("subScreen"));
		assertFalse(Phone.server.requestLog().toString().contains("logout.php"));
		phone.key(Phone.FIRE);
		phone.waitLayer("popup", "PopupList");
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("logout.php", new Callable<Boolean>() {
			public Boolean call() {
				return Phone.server.requestLog().toString().contains("logout.php");
			}
		});
		assertEquals(Boolean.FALSE, Phone.server.profile("imenu3").get("online"));
		Phone.waitFor("the program to exit", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getMIDletContext(phone.midlet) == null;
			}
		});
	}

	/** Help hands the help page to the browser; the banner comes from desk_img.php and opens its X-Link. */
	@Test
	public void helpAndBannerOpenInTheBrowser() throws Exception {
		Phone.register("imenu4", "pw");
		phone = Phone.login("imenu4", "pw");
		Phone.waitFor("the banner", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Boolean.TRUE.equals(phone.stat("IconMenuScreen", "hasPlaceHolder"));
			}
		});
		assertTrue(Phone.server.requestLog().toString().contains("desk_img.php"));
		assertNotNull(phone.stat("Icons", "placeholderIcon"));
		openMenu();
		phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals("Help", icon());
		phone.key(Phone.FIRE);
		waitBrowsed("http://www.service.example/mob/v0242/mobile_help.php");
		phone.key(Phone.RIGHT);
		assertEquals("Sponsor", icon());
		phone.paint();
		phone.key(Phone.FIRE);
		waitBrowsed("http://www.service.example/mob/v0242/sponsor.php");
	}
}
