package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2 (splash and polling) and job 12 (cell-id location, "set as my location"). */
public class PollingTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
		if (Phone.server != null) {
			Phone.server.announceUpdate(null, null);
			Phone.server.setFailing(false);
		}
		for (String p : new String[] { "countrycode", "networkid", "lac", "cellid" })
			System.clearProperty("com.nokia.mid." + p);
	}

	private Object friend(String name) throws Exception {
		return ((Hashtable) phone.stat("AppData", "friendsById")).get(Integer.valueOf(Phone.server.userId(name)));
	}

	/** Log in; the server gains a friend and a message; the next poll shows both and the unread mark. */
	@Test
	public void nextPollShowsNewFriendAndMessage() throws Exception {
		Phone.register("pollann", "pw");
		phone = Phone.login("pollann", "pw");
		phone.paint();
		Phone.server.makeFriends("pollann", "alice");
		final int chat = Phone.server.sendChatMessage("alice", "pollann", "hello ann");
		Phone.waitFor("the chat row", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Vector rows = (Vector) Phone.get(phone.layer("mainScreen"), "listItems");
				return ((String) Phone.get(rows.lastElement(), "name")).startsWith("alice (")
						&& ((Vector) phone.stat("AppData", "unreadChatIds")).contains(Integer.valueOf(chat));
			}
		});
		assertTrue("friend online", (Boolean) Phone.get(friend("alice"), "online"));
		assertEquals(null, phone.layerName("popup"));
		phone.paint();
	}

	/** A password with the form's reserved characters reaches the server as typed (its values are URL-encoded). */
	@Test
	public void passwordWithReservedCharactersLogsIn() throws Exception {
		Phone.register("pollbea", "p&w=1 %+");
		phone = Phone.login("pollbea", "p&w=1 %+");
		assertEquals(Boolean.TRUE, Phone.server.profile("pollbea").get("online"));
	}

	/** A poll answered "session gone" opens 307; Reconnect logs in again and returns to the screen left. */
	@Test
	public void sessionGoneOpensReconnect() throws Exception {
		Phone.register("pollcid", "pw");
		phone = Phone.login("pollcid", "pw");
		final Object old = phone.stat("AppData", "sessionId");
		Phone.server.dropSessions("pollcid");
		phone.waitLayer("popup", "ReconnectDialog");
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("a new session", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object now = phone.stat("AppData", "sessionId");
				return now != null && !now.equals(old);
			}
		});
		Phone.waitFor("the chat list loaded again in the new session", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.server.requestLog().toString().contains("get_chat_list.php PHPSESSID=" + phone.stat("AppData", "sessionId"))
						&& (Boolean) phone.stat("ChatListScreen", "loaded");
			}
		});
		assertEquals("ChatListScreen", phone.layerName("mainScreen"));
		assertEquals(null, phone.layerName("popup"));
	}

	/** The server announces an update at login: 306 shows its message; OK hands the URL to the browser and the program exits. */
	@Test
	public void upgradeNoticeOpensUrlAndExits() throws Exception {
		Phone.register("pollgil", "pw");
		Phone.server.announceUpdate("http://www.service.example/get/nulaz.jad", "Version 0.250 is out");
		phone = Phone.start(true);
		phone.shown("popup", "LicenceDialog");
		phone.key(Phone.SOFT_LEFT);
		phone.shown("popup", "AccountTypeScreen");
		phone.key(Phone.SOFT_LEFT);
		phone.fill("pollgil", "pw", "");
		phone.command("Login");
		phone.shown("popup", "UpgradeInfo");
		assertEquals("Version|0.250|is|out", Phone.get(phone.layer("popup"), "entries").toString().replaceAll("[\\[\\], ]+", "|").replaceAll("^\\||\\|$", ""));
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the program to exit", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getMIDletContext(phone.midlet) == null;
			}
		});
		assertEquals("[http://www.service.example/get/nulaz.jad]", phone.browsed.toString());
	}

	/** The server answers 500: after the retries 323 opens; once it answers again, Reconnect goes on polling and shows the news. */
	@Test
	public void networkErrorReconnects() throws Exception {
		Phone.register("pollhal", "pw");
		phone = Phone.login("pollhal", "pw");
		Phone.server.setFailing(true);
		phone.shown("popup", "NetworkErrorScreen");
		phone.paint();
		Phone.server.setFailing(false);
		Phone.server.makeFriends("pollhal", "alice");
		phone.key(Phone.SOFT_LEFT); // Reconnect
		Phone.waitFor("the poll answered and the new friend shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return friend("alice") != null && phone.layer("popup") == null;
			}
		});
	}

	/** A friend that poll4 no longer lists is dropped from the friends; the others stay. */
	@Test
	public void friendLeftOutOfPollIsRemoved() throws Exception {
		Phone.register("polldan", "pw", "alice", "bob");
		phone = Phone.login("polldan", "pw");
		Phone.waitFor("both friends", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return friend("alice") != null && friend("bob") != null;
			}
		});
		Phone.post("delete_buddy.php", "PHPSESSID=" + Phone.session("bob", "bob123") + "&bi=" + Phone.server.userId("polldan")); // bob ends the friendship
		Phone.waitFor("bob dropped from the friends and the list shown", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Vector shown = (Vector) phone.stat("AppData", "friendList");
				return friend("bob") == null && shown.size() == 1 && shown.contains(friend("alice"));
			}
		});
	}

	/** The data-volume level gives the poll interval: auto (the adaptive default), 15, 5, 2, 1 min, 30 s. */
	@Test
	public void pollIntervalPerDataVolumeLevel() throws Exception {
		phone = Phone.start(true);
		int[] ms = { ((Number) phone.stat("AppData", "defaultTimeoutMs")).intValue(), 900000, 300000, 120000, 60000, 30000 };
		assertEquals(10000, ms[0]);
		for (short level = 0; level <= 5; level++) {
			phone.setStat("AppData", "dataVolume", level);
			assertEquals(ms[level], phone.call(phone.cls("AppData"), "getTimeoutMs"));
		}
	}

	/** Gives the phone a cell: country 204, network 16, this area code, cell 30002. */
	private static void cell(String lac) {
		System.setProperty("com.nokia.mid.countrycode", "204");
		System.setProperty("com.nokia.mid.networkid", "16 (Test)");
		System.setProperty("com.nokia.mid.lac", lac);
		System.setProperty("com.nokia.mid.cellid", "30002");
	}

	/** With the phone's cell properties set, the poll asks CellId_server and my position becomes the cell's, on the server too. */
	@Test
	public void cellIdSetsMyPosition() throws Exception {
		cell("2002");
		Phone.register("pollemy", "pw");
		phone = Phone.login("pollemy", "pw");
		Phone.waitFor("the cell's position on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Map p = Phone.server.profile("pollemy");
				return p.get("lat").equals(52.36) && p.get("lon").equals(4.8852);
			}
		});
		Object me = phone.stat("AppData", "myPlace");
		assertEquals(52.36, (Double) Phone.get(me, "latitude"), 1e-9);
		assertEquals(4.8852, (Double) Phone.get(me, "longitude"), 1e-9);
	}

	/** An area code that is no decimal number (here hex) counts as no cell: the program starts and logs in without cell-id. */
	@Test
	public void undecimalCellPropertyMeansNoCell() throws Exception {
		cell("7D2");
		Phone.register("pollgus", "pw");
		phone = Phone.login("pollgus", "pw");
		assertEquals(Boolean.TRUE, phone.stat("AppData", "noCellInfo"));
	}

	/** Map menu "Set as My Location" on the panned map, confirmed: cell-id is off and the next poll sends the map centre. */
	@Test
	public void setAsMyLocationSentOnNextPoll() throws Exception {
		Phone.register("pollfay", "pw");
		phone = Phone.login("pollfay", "pw");
		phone.open(1);
		final double lon = (Double) Phone.get(phone.stat("AppData", "myPlace"), "longitude");
		phone.key(Phone.RIGHT); // pan east while the key is held
		Thread.sleep(500);
		Phone.call(phone.current(), "keyReleased", Phone.RIGHT);
		phone.action(3); // "Set as My Location"
		Phone.waitFor("the question, waiting for the answer", new Callable<Boolean>() { // it turns cell-id localization off
			public Boolean call() throws Exception {
				for (Thread t : Thread.getAllStackTraces().keySet()) // a key before its wait() would be lost
					if (t.getClass().getName().endsWith("StartupThread"))
						return "Localization".equals(Phone.get(phone.layer("popup"), "panelTitle")) && t.getState() == Thread.State.WAITING;
				return false;
			}
		});
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("my new position on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Double) Phone.server.profile("pollfay").get("lon") > lon + 0.01;
			}
		});
		Object me = phone.stat("AppData", "myPlace");
		assertEquals(Phone.server.profile("pollfay").get("lat"), Phone.get(me, "latitude"));
		assertEquals(Phone.server.profile("pollfay").get("lon"), Phone.get(me, "longitude"));
		assertEquals(Boolean.FALSE, phone.stat("AppData", "cellIdLocalization"));
	}
}
