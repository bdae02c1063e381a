package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Job 6: chats (3), a chat (205), recipients (206), compose (403), smileys, delete (311, 312). */
public class ChatsTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
		if (Phone.server != null)
			Phone.server.setAnswer(null, null);
	}

	private int rowCount() throws Exception {
		return ((Vector) Phone.get(phone.layer("mainScreen"), "listItems")).size();
	}

	/** The text the open chat (205) shows. */
	private String chatText() throws Exception {
		return String.valueOf(Phone.get(phone.layer("subScreen"), "rows"));
	}

	private void waitChat(final String text, final boolean shown) throws Exception {
		Phone.waitFor((shown ? "" : "no ") + text + " in the chat", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "ChatScreen".equals(phone.layerName("subScreen")) && !(Boolean) Phone.get(phone.layer("subScreen"), "loading")
						&& chatText().contains(text) == shown;
			}
		});
	}

	/** From the chat list: "Create new message", bob ticked, the text sent. */
	private void newChatToBob(String text) throws Exception {
		phone.focus("Create new message");
		phone.key(Phone.FIRE);
		phone.waitLayer("subScreen", "RecipientSelectScreen");
		phone.paint();
		Vector friends = (Vector) Phone.get(phone.layer("subScreen"), "friends");
		for (int i = 0; !"bob".equals(Phone.get(friends.elementAt(i), "name")); i++)
			phone.key(Phone.DOWN);
		phone.keys(Phone.FIRE, Phone.SOFT_LEFT);
		phone.fill(text);
		phone.command("Send");
	}

	/** A failed send ends in the error popup, with the "Sending message..." toast gone. */
	private void waitSendError() throws Exception {
		phone.waitLayer("popup", "PopupList");
		assertFalse("Sending message... ".equals(phone.stat("AppData", "toastText")));
		phone.key(Phone.SOFT_LEFT);
	}

	/** A new chat whose message the server refuses (r=1), or whose start is answered with no JSON: the error shows, no chat is kept as sent. */
	@Test
	public void newChatFailureIsReported() throws Exception {
		Phone.register("chnfl", "pw", "bob");
		phone = Phone.login("chnfl", "pw");
		Phone.waitFor("bob among the friends", () -> ((Vector) phone.stat("AppData", "friendList")).size() > 0);
		Phone.server.setAnswer("send_chat_message", "{\"r\":1}");
		newChatToBob("refused");
		waitSendError();
		assertEquals(0, ((Hashtable) phone.stat("AppData", "chatsById")).size());
		Phone.server.setAnswer("initiate_chat", "<html>a proxy's page</html>");
		newChatToBob("no answer");
		waitSendError();
	}

	/** A reply answered with no JSON, or refused as the chat was left on another phone: the error shows, the reply is not added. */
	@Test
	public void replyFailureIsReported() throws Exception {
		Phone.register("chrfl", "pw", "bob");
		int chat = Phone.server.sendChatMessage("bob", "chrfl", "hey rfl");
		phone = Phone.login("chrfl", "pw");
		waitRowCount(3);
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		waitChat("hey rfl", true);
		Phone.server.setAnswer("send_chat_message", "<html>a proxy's page</html>");
		for (String text : new String[] { "no answer", "refused" }) {
			phone.key(Phone.FIRE); // reply
			phone.fill(text);
			phone.command("Send");
			waitSendError();
			phone.shown("subScreen", "ChatScreen");
			assertFalse(chatText().contains(text));
			Phone.server.setAnswer(null, null);
			Phone.post("leave_chat.php", "PHPSESSID=" + phone.stat("AppData", "sessionId") + "&ci=" + chat);
		}
	}

	/** The job: a new chat to bob reaches the server; bob's reply shows unread on the next poll and reads in the chat. */
	@Test
	public void newChatAndReply() throws Exception {
		Phone.register("chann", "pw", "bob");
		phone = Phone.login("chann", "pw");
		phone.paint();
		Phone.waitFor("bob among the friends", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Vector) phone.stat("AppData", "friendList")).size() > 0;
			}
		});
		newChatToBob("hello bob");
		Phone.waitFor("the chat sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Hashtable) phone.stat("AppData", "chatsById")).size() == 1;
			}
		});
		final Integer chat = (Integer) ((Hashtable) phone.stat("AppData", "chatsById")).keys().nextElement();
		assertEquals("[chann: hello bob]", Phone.server.chatMessages(chat).toString());
		assertEquals(chat.intValue(), Phone.server.sendChatMessage("bob", "chann", "hi ann"));
		phone.setStat("PollingTask", "reloadRequested", Boolean.TRUE); // the next poll, now
		Phone.waitFor("the unread mark", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Vector) phone.stat("AppData", "unreadChatIds")).contains(chat) && rowCount() == 3;
			}
		});
		phone.paint();
		phone.keys(Phone.DOWN, Phone.FIRE); // row 2: the chat
		waitChat("hi ann", true);
		assertTrue(chatText().contains("hello bob"));
		assertFalse(((Vector) phone.stat("AppData", "unreadChatIds")).contains(chat));
		phone.paint();
	}

	private String log() {
		return Phone.server.requestLog().toString();
	}

	private void waitLog(final String request, final int times) throws Exception {
		Phone.waitFor(times + " x " + request, new Callable<Boolean>() {
			public Boolean call() {
				return log().split(java.util.regex.Pattern.quote(request), -1).length - 1 == times;
			}
		});
	}

	private void waitRowCount(final int n) throws Exception {
		Phone.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowCount() == n;
			}
		});
	}

	/** The list pages by 25 (Older/Newer Messages send st=25, st=0); a chat pages by 10 (Older/Newer send st=10, st=0). */
	@Test
	public void pagingOffsets() throws Exception {
		Phone.register("chpag", "pw");
		for (int i = 0; i < 26; i++) {
			Phone.register("pg" + i, "pw");
			Phone.server.sendChatMessage("pg" + i, "chpag", "older");
		}
		phone = Phone.login("chpag", "pw");
		assertTrue(rowCount() >= 27); // the first 25, and what the poll adds
		Phone.waitFor("the first poll's 26 new chats", () -> ((Vector) phone.stat("AppData", "unreadChatIds")).size() >= 26);
		phone.keys(Phone.DOWN, Phone.DOWN);
		phone.action(7); // Older Messages
		String sid = "PHPSESSID=" + phone.stat("AppData", "sessionId"), list = "get_chat_list.php " + sid + "&st=";
		waitLog(list + "25", 1);
		waitRowCount(3);
		String name = (String) Phone.get(((Vector) Phone.get(phone.layer("mainScreen"), "listItems")).elementAt(2), "name");
		for (int i = 1; i <= 11; i++)
			Phone.server.sendChatMessage(name.substring(0, name.indexOf(" (")), "chpag", "n" + (i < 10 ? "0" : "") + i);
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		waitChat("n11", true);
		assertFalse(chatText().contains("n01"));
		phone.action(4); // Older
		waitChat("n11", false);
		assertTrue(chatText().contains("older") && chatText().contains("n01"));
		phone.action(3); // Newer
		waitChat("n11", true);
		assertTrue(log().contains("get_chat.php " + sid + "&ci=" + Phone.get(phone.stat("AppData", "currentPlace"), "recordId") + "&st=10"));
		assertFalse(chatText().contains("n01"));
		phone.key(Phone.SOFT_RIGHT); // back to the list, still on the chat's row
		phone.action(6); // Newer Messages
		waitLog(list + "0", 2);
		Phone.waitFor("the first page", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowCount() >= 27;
			}
		});
	}

	/** Reply: an empty message is refused with a popup, a text is sent and shown. Forward: nobody ticked is refused; to bob it quotes the last message. */
	@Test
	public void replyRefusesEmptyMessageAndForwardNobody() throws Exception {
		Phone.register("chrep", "pw", "bob");
		final int chat = Phone.server.sendChatMessage("bob", "chrep", "hey rep");
		phone = Phone.login("chrep", "pw");
		waitRowCount(3);
		phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		waitChat("hey rep", true);
		phone.key(Phone.FIRE); // reply
		phone.command("Send");
		phone.waitLayer("popup", "PopupList");
		phone.key(Phone.SOFT_LEFT);
		phone.fill("thanks bob");
		phone.command("Send");
		waitChat("thanks bob", true);
		assertEquals("[bob: hey rep, chrep: thanks bob]", Phone.server.chatMessages(chat).toString());
		assertEquals(1, log().split("ci=" + chat + "&tx=").length - 1);
		phone.action(1); // Forward
		phone.waitLayer("subScreen", "RecipientSelectScreen");
		phone.key(Phone.SOFT_LEFT);
		phone.waitLayer("popup", "PopupList");
		assertEquals(null, phone.layer("activeForm"));
		phone.keys(Phone.SOFT_LEFT, Phone.FIRE, Phone.SOFT_LEFT); // bob ticked
		assertEquals("FWD: [chrep: thanks bob]", ((TextField) phone.form().get(0)).getString());
		phone.command("Send");
		Phone.waitFor("the forwarded chat", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Hashtable) phone.stat("AppData", "chatsById")).size() == 2;
			}
		});
		assertTrue(log().contains("&ci=" + (chat + 1) + "&ui=" + Phone.server.userId("bob")));
		assertEquals("[chrep: FWD: [chrep: thanks bob]]", Phone.server.chatMessages(chat + 1).toString());
	}

	/** Delete drops one chat (leave_chat); Delete All, confirmed, empties the list and leaves every chat on the server. */
	@Test
	public void deleteOneThenAll() throws Exception {
		Phone.register("chdel", "pw");
		Phone.server.sendChatMessage("bob", "chdel", "one");
		Phone.server.sendChatMessage("carol", "chdel", "two");
		Phone.server.sendChatMessage("alice", "chdel", "three");
		phone = Phone.login("chdel", "pw");
		waitRowCount(5);
		phone.keys(Phone.DOWN, Phone.DOWN);
		phone.action(4); // Delete
		phone.waitLayer("popup", "DeleteMessageAlert");
		phone.key(Phone.SOFT_LEFT);
		waitRowCount(4);
		phone.action(5); // Delete All
		phone.waitLayer("popup", "DeleteChatsConfirm");
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		waitRowCount(2);
		int me = Phone.server.userId("chdel");
		for (Object c : ((java.util.Map) Phone.get(Phone.server, "chats")).values())
			assertFalse(((java.util.Collection) Phone.get(c, "members")).contains(me));
	}

	/** Every picker slot i inserts a code that reads back as smiley image i; a code glued to text stays text. */
	@Test
	public void smileyCodesRoundTrip() throws Throwable {
		phone = Phone.start(true);
		phone.waitLayer("popup", "LicenceDialog");
		javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form("f");
		form.append(new TextField("Message", "", 500, TextField.ANY));
		Object picker = phone.cls("SmileyPicker").getDeclaredConstructors()[0];
		((java.lang.reflect.Constructor) picker).setAccessible(true);
		final Object shown = ((java.lang.reflect.Constructor) picker).newInstance(javax.microedition.lcdui.Display.getDisplay(phone.midlet), form);
		Phone.waitFor("the picker", new Callable<Boolean>() {
			public Boolean call() {
				return phone.current() == shown;
			}
		});
		phone.paint();
		phone.keys(Phone.LEFT, Phone.FIRE); // from slot 0 left wraps to the last slot
		String[] codes = (String[]) Phone.get(shown, "smileys");
		assertEquals(" " + codes[codes.length - 1] + " ", ((TextField) form.get(0)).getString());
		assertEquals(500, ((TextField) form.get(0)).getMaxSize());
		Object[] images = (Object[]) phone.stat("Icons", "smileys");
		MethodHandle wrap = MethodHandles.lookup().unreflect(
				phone.cls("ChatUtils").getMethod("wrapText", String.class, int.class, Font.class, boolean.class));
		Font f = Font.getDefaultFont();
		for (int i = 0; i < codes.length; i++) {
			Vector line = (Vector) ((Vector) wrap.invoke("a " + codes[i], 200, f, false)).elementAt(0);
			assertSame(codes[i], images[i], line.lastElement());
		}
		assertEquals("[[a:) :)x]]", String.valueOf((Object) wrap.invoke("a:) :)x", 200, f, false)));
		// a screen too narrow for 9 columns: Down visits every slot, each drawn
		phone.setStat("ScreenLayout", "screenWidth", 160);
		phone.setStat("ScreenLayout", "screenHeight", 160);
		final Object narrow = ((java.lang.reflect.Constructor) picker).newInstance(javax.microedition.lcdui.Display.getDisplay(phone.midlet), form);
		Phone.waitFor("the narrow picker", () -> phone.current() == narrow);
		java.util.Set<Object> seen = new java.util.HashSet<>();
		for (int i = 0; i < codes.length; i++, phone.key(Phone.DOWN)) {
			phone.paint();
			seen.add(Phone.get(narrow, "selected"));
		}
		assertEquals(codes.length, seen.size());
	}
}
