package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** Jobs 4 and 5: the friends list (5), its actions, friend requests (302), adding a friend (203, 404, 405, 410). */
public class FriendsTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Registers `name` with these friends, logs in from empty stores and opens the friends list (5). */
	static Phone friendsList(String name, String... friends) throws Exception {
		Phone.register(name, "pw", friends);
		Phone phone = Phone.login(name, "pw");
		phone.open(0);
		return phone;
	}

	/** The job: add B by name, B accepts on the server, the list shows B; delete B and the list drops B. */
	@Test
	public void addAcceptAndDeleteFriend() throws Exception {
		phone = friendsList("frann");
		Phone.register("frbea", "pw");
		phone.paint();
		phone.keys(Phone.DOWN, Phone.FIRE); // the pinned "Add a Friend" row
		phone.waitLayer("subScreen", "AddFriendForm2");
		phone.paint();
		phone.key(Phone.SOFT_LEFT); // by user name
		phone.fill("frbea");
		phone.command("OK");
		phone.waitLayer("popup", "PopupList"); // "A friend request has been sent..."
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.SOFT_RIGHT); // closes the chooser
		assertEquals(null, phone.layerName("subScreen"));
		Phone.waitFor("the request on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.server.acceptFriendRequest("frbea", "frann");
			}
		});
		phone.waitRow("frbea", true);
		phone.paint();
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // focus was on "Add a Friend"
		phone.waitLayer("overlay", "ActionMenu");
		phone.paint();
		phone.keys(Phone.UP, Phone.FIRE); // the last entry: Delete Friend
		phone.waitLayer("popup", "DeleteFriendAction");
		phone.key(Phone.SOFT_LEFT);
		phone.waitRow("frbea", false);
		assertEquals("[]", Phone.server.profile("frann").get("friends").toString());
		phone.paint();
	}

	/** Waits for an alert (PopupList) whose text holds `text` (spaces, commas and brackets aside: the text is wrapped in lines). */
	private void waitAlert(final String text) throws Exception {
		Phone.waitFor("the alert " + text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "PopupList".equals(phone.layerName("popup")) && String.valueOf(Phone.get(phone.layer("popup"), "entries"))
						.replaceAll("[\\[\\], ]", "").contains(text.replaceAll("[ ,]", ""));
			}
		});
	}

	private void waitShown(String what, final Object shown) throws Exception {
		Phone.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return phone.current() == shown;
			}
		});
	}

	private int polls() {
		return Phone.server.requestLog().toString().split("poll4.php").length;
	}

	/** Call hands tel:<phone> to platformRequest; Block sets the row's blocked overlay, which the next poll keeps,
	 *  and the menu then offers Unblock, which clears it; the server follows both. */
	@Test
	public void callAndBlockUnblock() throws Exception {
		phone = friendsList("frcid", "alice");
		phone.waitRow("alice", true);
		phone.keys(Phone.DOWN, Phone.DOWN); // alice, below the website row and "Add a Friend"
		phone.action(3); // Call Friend
		Phone.waitFor("the call", new Callable<Boolean>() {
			public Boolean call() {
				return phone.browsed.contains("tel:+31611111111");
			}
		});
		assertEquals("Block Friend", phone.action(4)[4]);
		final Object alice = phone.stat("AppData", "currentPlace");
		Phone.waitFor("alice blocked here and on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Number) Phone.get(alice, "buddyStatus")).intValue() == 2
						&& Phone.server.profile("frcid").get("blocked").toString().equals("[alice]");
			}
		});
		final int polls = polls();
		Phone.waitFor("the next poll", new Callable<Boolean>() {
			public Boolean call() {
				return polls() > polls;
			}
		});
		phone.paint();
		assertEquals(2, ((Number) Phone.get(alice, "buddyStatus")).intValue());
		assertEquals("Unblock Friend", phone.action(4)[4]);
		Phone.waitFor("alice unblocked here and on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Number) Phone.get(alice, "buddyStatus")).intValue() == 1
						&& Phone.server.profile("frcid").get("blocked").toString().equals("[]");
			}
		});
	}

	/** A friend request from alice opens 302 on the next poll; Yes makes her a friend, on the server and in the list. */
	@Test
	public void incomingRequestAccepted() throws Exception {
		phone = friendsList("frdot");
		Phone.server.addFriendRequest("alice", "frdot");
		phone.waitLayer("popup", "FriendRequestAction");
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		phone.waitRow("alice", true);
		assertEquals("[alice]", Phone.server.profile("frdot").get("friends").toString());
		assertEquals(null, phone.layerName("popup"));
	}

	/** The nearby tab lists the public users (the server's visibility 2); FIRE on one opens the profile (216), which
	 *  downloads the avatar (get_avatar.php, ui=). */
	@Test
	public void nearbyTabOpensProfile() throws Exception {
		phone = friendsList("freve");
		phone.key(Phone.RIGHT);
		phone.waitRow("carol", true);
		phone.paint();
		assertTrue(phone.rows().contains("|alice|") && !phone.rows().contains("|bob|"));
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		phone.waitLayer("subScreen", "InfoScreen");
		final Object user = phone.stat("AppData", "currentPlace");
		assertEquals(phone.rows().split("\\|")[2], Phone.get(user, "name"));
		Phone.waitFor("the avatar", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.get(user, "image") != null;
			}
		});
		assertTrue(Phone.server.requestLog().toString().contains("get_avatar.php PHPSESSID=" + phone.stat("AppData", "sessionId")
				+ "&ui=" + Phone.get(user, "recordId")));
		phone.paint();
	}

	/** In the add-a-friend forms: an empty name or phone number, an unknown name and a friend already are refused
	 *  with the server's reason and the form comes back; an unknown phone number offers the SMS invitation (410),
	 *  which refuses an empty number and sends the invitation to the number typed. */
	@Test
	public void addFriendAnswers() throws Exception {
		phone = friendsList("frfay", "bob");
		phone.keys(Phone.DOWN, Phone.FIRE);
		phone.waitLayer("subScreen", "AddFriendForm2");
		phone.key(Phone.SOFT_LEFT);
		String[][] cases = { { "", "Username not valid" }, { "nosuchuser", "Username not found" },
				{ "bob", "User already in your friend list" } };
		for (String[] c : cases) {
			phone.fill(c[0]);
			phone.command("OK");
			waitAlert("Cannot add friend: " + c[1]);
			phone.key(Phone.SOFT_LEFT);
			waitShown("the form again", phone.layer("activeForm"));
		}
		phone.command("Back");
		waitShown("the chooser again", phone.mainCanvas());
		phone.keys(Phone.DOWN, Phone.SOFT_LEFT); // by phone number
		waitShown("the phone form", phone.layer("activeForm"));
		phone.fill("");
		phone.command("OK");
		waitAlert("Cannot add friend: Number not valid");
		phone.key(Phone.SOFT_LEFT);
		waitShown("the phone form again", phone.layer("activeForm"));
		phone.fill("0031655501234");
		phone.command("OK");
		waitAlert("not a Placechat user");
		phone.key(Phone.SOFT_LEFT); // Yes
		waitShown("the invitation form", phone.layer("activeForm"));
		assertEquals("Send SMS", phone.form().getTitle());
		phone.fill("");
		phone.command("Send");
		assertEquals("Please enter a valid phone number.", ((javax.microedition.lcdui.StringItem) phone.form().get(2)).getText());
		phone.fill("0031655501234");
		phone.command("Send");
		Phone.waitFor("the invitation SMS", new Callable<Boolean>() {
			public Boolean call() {
				return Phone.server.smsLog().toString().contains("0031655501234: Hello, frfay wants to invite you");
			}
		});
		assertEquals("[]", Phone.server.profile("frfay").get("requestsTo").toString());
	}
}
