package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Job 11: settings (6). */
public class SettingsTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Stops the phone and starts it again from its stores; the login form (password not remembered) is answered. */
	private void restart() throws Exception {
		phone.stop();
		phone = Phone.start(false);
		phone.fill(null, "pw", null);
		phone.command("Login");
		phone.settled();
	}

	private void closed(final String layer) throws Exception {
		Phone.waitFor(layer + " closed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return phone.layer(layer) == null;
			}
		});
	}

	/** Paints the layer itself (MainCanvas.paint swallows what its layers throw). */
	private void paint(String layer) throws Exception {
		phone.paint();
		Phone.call(phone.layer(layer), "paint", Image.createImage(240, 320).getGraphics());
	}

	private Object data(String name) throws Exception {
		return phone.stat("AppData", name);
	}

	/** The job: visibility "everybody" and buddy sound off; after a restart both come back and the server has the visibility. */
	@Test
	public void visibilityAndSoundComeBackAfterRestart() throws Exception {
		Phone.register("setann", "pw");
		phone = Phone.login("setann", "pw");
		phone.open(4);
		paint("mainScreen");
		phone.keys(Phone.DOWN, Phone.FIRE); // My visibility
		phone.waitLayer("subScreen", "VisibilityScreen");
		paint("subScreen");
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // Visible to all
		Phone.waitFor("the visibility on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Integer.valueOf(2).equals(Phone.server.profile("setann").get("visibility"));
			}
		});
		phone.key(Phone.SOFT_RIGHT);
		closed("subScreen");
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Sound
		phone.waitLayer("subScreen", "SoundSettingsScreen");
		paint("subScreen");
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT, Phone.SOFT_RIGHT); // buddy sound Off, Save
		assertEquals(Boolean.FALSE, data("onlineSound"));
		paint("mainScreen");

		restart();
		Phone.waitFor("the visibility from the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Integer.valueOf(2).equals(data("myVisibility"));
			}
		});
		assertEquals(Boolean.FALSE, data("onlineSound"));
		assertEquals(Boolean.TRUE, data("messageSound"));
	}

	/** The server refuses the new visibility (session gone: 307): the level goes back to the one the server has. */
	@Test
	public void refusedVisibilityGoesBack() throws Exception {
		Phone.register("setgil", "pw");
		phone = Phone.login("setgil", "pw");
		phone.open(4);
		phone.keys(Phone.DOWN, Phone.FIRE); // My visibility
		phone.waitLayer("subScreen", "VisibilityScreen");
		Object level = data("myVisibility");
		Phone.call(phone.layer("pollingTask"), "stop", Boolean.FALSE); // no poll finds the session gone first
		Phone.server.dropSessions("setgil");
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // Visible to all
		phone.waitLayer("popup", "ReconnectDialog");
		closed("subScreen");
		assertEquals(level, data("myVisibility"));
	}

	private int timeout() throws Exception {
		return (Integer) Phone.call(phone.cls("AppData"), "getTimeoutMs");
	}

	/** Data volume (tab 2, row 2): manual mode starts at level 4 (1 min); right/left step within 1..5 (30 s .. 15 min);
	 *  Save stores the level; auto mode gives the adaptive interval again. */
	@Test
	public void dataVolumeLevelGivesPollInterval() throws Exception {
		Phone.register("setdan", "pw");
		phone = Phone.login("setdan", "pw");
		phone.open(4);
		phone.keys(Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitLayer("subScreen", "VolumeScreen");
		paint("subScreen");
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // Manual mode
		assertEquals(60000, timeout());
		paint("subScreen");
		phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals(30000, timeout());
		phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals(900000, timeout());
		phone.key(Phone.SOFT_RIGHT);
		closed("subScreen");
		phone.setStat("AppData", "dataVolume", (short) 3);
		Phone.call(phone.cls("AppData"), "loadSettings");
		assertEquals((short) 1, data("dataVolume"));

		phone.keys(Phone.FIRE); // back to auto mode
		phone.waitLayer("subScreen", "VolumeScreen");
		phone.keys(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
		assertEquals(data("defaultTimeoutMs"), timeout());
	}

	private int counter(String name) throws Exception {
		return (Integer) data(name);
	}

	/** Data counter (tab 2, row 0): a request adds its URL to "sent", its answer to "received", both to "total";
	 *  Reset zeroes the three and stores them. */
	@Test
	public void dataCounterAddsRequestAndResets() throws Exception {
		Phone.register("seteve", "pw");
		phone = Phone.login("seteve", "pw");
		phone.open(4);
		phone.keys(Phone.RIGHT, Phone.FIRE);
		phone.waitLayer("subScreen", "StatsScreen");
		paint("subScreen");
		Phone.call(phone.layer("pollingTask"), "stop", Boolean.FALSE); // no polls in between
		Thread.sleep(1000);
		int sent = counter("bytesSent"), received = counter("bytesReceived"), total = counter("bytesTotal");
		String url = "http://www.service.example/mob/v0242/set_status.php";
		String answer = (String) Phone.call(phone.cls("HttpHelper"), "post", url, "PHPSESSID=" + data("sessionId") + "&ss=1", true);
		assertEquals(sent + url.length(), counter("bytesSent"));
		assertEquals(received + answer.length(), counter("bytesReceived"));
		assertEquals(total + url.length() + answer.length(), counter("bytesTotal"));

		phone.key(Phone.SOFT_LEFT); // Reset
		phone.setStat("AppData", "bytesReceived", 7);
		Phone.call(phone.cls("AppData"), "loadSettings");
		assertEquals(0, counter("bytesSent") + counter("bytesReceived") + counter("bytesTotal"));
	}

	/** Remember password (row 8): ON stores it and the next start logs in by itself; OFF keeps it out of the store
	 *  and the next start asks for it. A grey row hides "Select"; a tab change shows it again. */
	@Test
	public void rememberPasswordOffKeepsItOutOfTheStore() throws Exception {
		Phone.register("setfay", "pw");
		phone = Phone.login("setfay", "pw");
		phone.open(4);
		phone.keys(Phone.DOWN, Phone.DOWN); // GPS location, grey
		assertSame(phone.stat("Labels", "hintHighlight"), Phone.get(phone.layer("mainScreen"), "labels"));
		phone.keys(Phone.RIGHT, Phone.LEFT);
		assertSame(phone.stat("Labels", "hintNormal"), Phone.get(phone.layer("mainScreen"), "labels"));
		phone.keys(Phone.UP, Phone.FIRE); // Remember password: ON
		assertEquals("Remember password ON", ((String[]) phone.stat("Labels", "optionLabels"))[8]);
		paint("mainScreen");
		phone.stop();
		phone = Phone.start(false);
		phone.waitLayer("mainScreen", "ChatListScreen"); // no login form

		phone.open(4);
		phone.keys(Phone.UP, Phone.FIRE); // OFF
		assertEquals(Boolean.FALSE, data("rememberPassword"));
		phone.stop();
		phone = Phone.start(false);
		Form login = phone.form();
		assertEquals("setfay", ((TextField) login.get(0)).getString());
		assertEquals("", ((TextField) login.get(1)).getString());
	}
}
