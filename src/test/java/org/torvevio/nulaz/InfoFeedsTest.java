/*
 * Drives the real MIDlet through the Phone helper to test a friend's info screen with its rating
 * and comments, my own birth date, paging of comments, and subscribing to a feed. Each test checks
 * both sides: the phone's state, read by reflection, and the stub server's stored profiles and
 * request log. Each test logs in with wiped stores, and the @After step clears any forced server
 * answer and stops the phone, so no test leaks into the next.
 */
package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Job 9 and 10: place info (216), comments, rating, my info (409), feeds (220). */
public class InfoFeedsTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		// Clears any answer a test forced on an endpoint, so it cannot reach the next test's
		// requests even when an assertion failed first.
		Phone.server.setAnswer(null, null);
		if (phone != null)
			phone.stop();
	}

	/**
	 * A short alias for Phone.waitFor, which polls every 50 ms for up to 15 s.
	 */
	static void until(String what, Callable<Boolean> c) throws Exception {
		Phone.waitFor(what, c);
	}

	/** The requests of this phone's session to an endpoint, as one text. */
	static String sent(Phone p, String endpoint) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Keeps only log lines with this endpoint and this phone's session id; the trailing "&"
		// stops a session id from matching a longer one that starts with it.
		for (String l : Phone.server.requestLog())
			if (l.contains(endpoint) && l.contains("PHPSESSID=" + p.stat("AppData", "sessionId") + "&"))
				sb.append(l).append('\n');
		return sb.toString();
	}

	/** The rows the shown InfoScreen tab holds, as text. */
	static String rows(Phone p) throws Exception {
		// The tab's rows may not be loaded yet; an empty text then just makes the caller's wait
		// keep polling.
		Object v = Phone.get(p.layer("subScreen"), "visibleItems");
		return v == null ? "" : v.toString();
	}

	/** Opens my profile from the settings and the birth date form on its age row. */
	static Form birthDateForm(Phone p) throws Exception {
		// Icon 4 is Settings, and FIRE opens my profile on an InfoScreen; the paint lays out its
		// rows before UP and FIRE reach the age row.
		p.open(4);
		p.key(Phone.FIRE);
		p.waitLayer("subScreen", "InfoScreen");
		p.paint();
		p.keys(Phone.UP, Phone.FIRE);
		return p.form();
	}

	@Test
	public void friendsInfoTakesCommentAndRatingAndMyBirthDateStays() throws Exception {
		Phone.register("ivy", "pw", "alice");
		phone = Phone.login("ivy", "pw");
		phone.open(0);
		phone.waitRow("alice", true);
		phone.focus("alice");
		phone.key(Phone.FIRE);
		phone.waitLayer("subScreen", "InfoScreen");
		phone.paint();
		Phone.server.setAnswer("add_rating", "<html>busy</html>"); // an answer that cannot be read: the error shows, the toast goes
		phone.keys(Phone.DOWN, Phone.RIGHT, Phone.FIRE); // rating row: 1 -> 2 stars, Rate
		phone.waitLayer("popup", "PopupList");
		assertEquals("Error", Phone.get(phone.layer("popup"), "panelTitle"));
		assertFalse("Changing info...".equals(phone.stat("AppData", "toastText")));
		Phone.server.setAnswer(null, null);
		phone.keys(Phone.SOFT_LEFT, Phone.RIGHT, Phone.FIRE); // OK, 3 stars, Rate
		// The rating row starts at 1 star, and the failed try left it at 2, so one more RIGHT
		// makes the stored rating 3.
		until("rating stored", () -> Integer.valueOf(3).equals(Phone.server.profile("alice").get("rating")));
		phone.keys(Phone.UP, Phone.RIGHT);
		until("long info", () -> rows(phone).contains("Likes canals"));
		phone.keys(Phone.RIGHT, Phone.FIRE); // comments tab, Add Comment
		phone.fill("Nice bikes");
		phone.command("OK");
		until("comment shown", () -> rows(phone).contains("Nice bikes") && rows(phone).contains("<user />ivy"));
		phone.paint();
		assertEquals("[ivy: Nice bikes]", Phone.server.profile("alice").get("comments").toString());
		phone.key(Phone.SOFT_RIGHT);

		birthDateForm(phone);
		phone.fill("5", "6", "1990");
		phone.command("OK");
		// The three fields 5, 6 and 1990 come back zero-padded as dd/mm/yyyy.
		until("birth date stored", () -> "05/06/1990".equals(Phone.server.profile("ivy").get("birthDate")));
		phone.stop();
		// A start without wiping keeps the record stores, so the birth date must survive a restart
		// and a fresh login.
		phone = Phone.start(false);
		phone.fill(null, "pw"); // the stored name, the password not remembered
		phone.command("Login");
		phone.settled();
		assertEquals("05/06/1990", Phone.get(phone.stat("AppData", "myPlace"), "birthDate"));
	}

	/** With no birth date stored, the form opens on the server's empty date and names the first fault. */
	@Test
	public void birthDateChecksNameTheFirstFault() throws Exception {
		Phone.register("ivo", "pw");
		Phone.post("set_birthdate.php", "PHPSESSID=" + Phone.session("ivo", "pw") + "&bd=");
		phone = Phone.login("ivo", "pw");
		Form f = birthDateForm(phone);
		// The server's empty date shows as "00" in the day field.
		assertEquals("00", ((TextField) f.get(0)).getString());
		String[] errors = (String[]) phone.stat("Labels", "birthdateErrors");
		// Each row is day, month, year and the expected error: day 0, 31 April, 29 February 1900
		// (divisible by 100 but not 400, so not a leap year), and a year in the future.
		String[][] bad = { { "0", "5", "1990", errors[0] }, { "31", "4", "1990", errors[5] }, { "29", "2", "1900", errors[6] },
				{ "1", "1", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), errors[9] } };
		for (String[] b : bad) {
			phone.fill(b[0], b[1], b[2]);
			phone.command("OK");
			// Item 3 follows the three date fields and names the fault; the year serves as the
			// assertion message.
			assertEquals(b[2], b[3], f.get(3).getLabel());
		}
		phone.fill("", "", "");
		phone.command("OK");
		phone.waitLayer("popup", "PopupList");
		assertEquals("Empty field", Phone.get(phone.layer("popup"), "panelTitle"));
		// No set_birthdate request left this session, so every bad date, the empty one included,
		// was refused on the phone.
		assertEquals("", sent(phone, "set_birthdate"));
		phone.key(Phone.SOFT_LEFT);
		phone.fill("29", "2", "2000"); // a leap year
		phone.command("OK");
		until("leap day sent", () -> sent(phone, "set_birthdate").contains("&bd=29/02/2000"));
	}

	@Test
	public void commentsPageByTenWithNewerAndOlder() throws Exception {
		Phone.register("ida", "pw");
		phone = Phone.login("ida", "pw");
		String sid = Phone.session("bob", "bob123");
		// Another client, logged in as bob, posts comments c1 to c12 on ida's profile.
		for (int i = 1; i <= 12; i++)
			Phone.post("add_comment.php", "PHPSESSID=" + sid + "&ui=" + Phone.server.userId("ida") + "&cm=c" + i);
		phone.open(4);
		phone.key(Phone.FIRE);
		phone.waitLayer("subScreen", "InfoScreen");
		phone.keys(Phone.RIGHT, Phone.RIGHT);
		// Pages hold ten, newest first: c12 down to c3, leaving c2 and c1 for the next page; the
		// brackets keep "[c1]" from matching "[c12]".
		until("newest ten", () -> rows(phone).contains("[c12]") && rows(phone).contains("[c3]") && !rows(phone).contains("[c2]"));
		assertTrue(sent(phone, "get_comments").contains("&st=0&am=10"));
		phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE); // Newer is off on the first page
		assertEquals("ActionMenu", phone.layerName("overlay"));
		phone.keys(Phone.DOWN, Phone.FIRE); // Older
		until("older two", () -> rows(phone).contains("[c2]") && rows(phone).contains("[c1]") && !rows(phone).contains("[c3]"));
		// The second page asks the server for 10 comments from offset 10.
		assertTrue(sent(phone, "get_comments").contains("&st=10&am=10"));
		phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Older is off on the last page
		assertEquals("ActionMenu", phone.layerName("overlay"));
		phone.keys(Phone.UP, Phone.FIRE); // Newer
		until("back to the newest", () -> rows(phone).contains("[c12]"));
		// Newer goes back by ten, to offset 0.
		assertEquals(0, phone.stat("InfoScreen", "commentOffset"));
	}

	@Test
	public void feedPickedInCategoriesIsSentAndItsItemsComeBack() throws Exception {
		Phone.register("ina", "pw");
		phone = Phone.login("ina", "pw");
		phone.open(2);
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // the "Create Location" row's menu
		phone.paint();
		phone.keys(Phone.DOWN, Phone.FIRE); // Subscribe
		phone.waitLayer("subScreen", "CategoryScreen");
		final Object cats = phone.layer("subScreen");
		// The categories load in the background, and General is the second of the two.
		until("categories", () -> ((String[]) Phone.get(cats, "items")).length == 2);
		phone.paint();
		assertEquals("General", ((String[]) Phone.get(cats, "items"))[1]);
		phone.keys(Phone.DOWN, Phone.FIRE); // General: its feeds
		assertEquals("[City News]", java.util.Arrays.toString((String[]) Phone.get(cats, "items")));
		phone.keys(Phone.FIRE, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT); // City News off, back, done
		assertNull(phone.layer("subScreen"));
		phone.open(1);
		until("feed items", () -> {
			Vector v = (Vector) phone.stat("AppData", "feedItems");
			return v != null && v.size() == 1 && "Open air concert".equals(Phone.get(v.elementAt(0), "name"));
		});
		// There must be at least one get_feeditems request, and each one ends by naming the same
		// single feed.
		assertTrue(sent(phone, "get_feeditems").matches("(.*&f=302\n)+"));
	}

}
