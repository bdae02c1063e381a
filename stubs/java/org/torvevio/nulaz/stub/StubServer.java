// STAND-IN (stubs/): the program's server, tile renderer, sponsor banner, avatars and cell-id/address look-ups.
package org.torvevio.nulaz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the program's whole server side, which is not reachable here. It replaces:
 * the service (every /mob/v0242/*.php and /mob/v022/*.php endpoint the client calls, plus
 * get_avatar.php, add_location.php and registration by SMS), the map tile renderer
 * (/tilecache/1.0.0/jpg/z/x/y: a plain generated JPEG), the sponsor banner (desk_img.php: a blank
 * image) and the SMS gateway's service number +15555550100 (SMS arrive on /sms, sent by the
 * stand-in org.microemu.cldc.sms.Connection). State is kept in memory; the starting data comes
 * from nulaz-stub-data.txt on the classpath. The emulator's JVM reaches it as its HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so requests are dispatched on the path only.
 */
public class StubServer {
	public static final String SERVICE_NUMBER = "+15555550100";
	static final String VERSION = "0.243_No_240x320";
	static final String BASE = "http://www.service.example/mob/v0242/";

	static class Rated {
		final Map<Integer, Integer> ratings = new HashMap<>();
		final List<String[]> comments = new ArrayList<>(); // {t, cm, fr}, newest last
		int id;
		double lat, lon;
		String info = "", longInfo = "", url = "";

		int rating() {
			int sum = 0;
			for (int v : ratings.values())
				sum += v;
			return ratings.isEmpty() ? 0 : Math.round((float) sum / ratings.size());
		}
	}

	static class User extends Rated {
		String name, password, phone = "", birth = "00/00/0000";
		boolean registered, online;
		int visibility = 1, gender;
		long av, seen;
		final Set<Integer> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), favourites = new LinkedHashSet<>();
	}

	static class Loc extends Rated {
		String name;
		boolean pub;
		int cat, owner;
	}

	static class Item {
		int id, feed, cat;
		String name, longInfo, url;
		double lat, lon;
	}

	static class Chat {
		int id;
		final List<Integer> members = new ArrayList<>();
		final List<Object[]> msgs = new ArrayList<>(); // {from user id, text, ts}
		final Map<Integer, Integer> sent = new HashMap<>(); // user id -> messages already given by poll4
		long created;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Loc> locs = new LinkedHashMap<>();
	final Map<Integer, String[]> feeds = new LinkedHashMap<>(); // ri -> {name, ci}
	final Map<Integer, Item> items = new LinkedHashMap<>();
	final Map<Integer, Chat> chats = new LinkedHashMap<>();
	final List<Integer> feedCats = new ArrayList<>();
	final List<int[]> requests = new ArrayList<>(); // {from, to}
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, double[]> cells = new HashMap<>();
	final Map<String, double[]> addresses = new LinkedHashMap<>();
	final List<String> log = Collections.synchronizedList(new ArrayList<>());
	final List<String> smsLog = Collections.synchronizedList(new ArrayList<>());
	double startLat, startLon;
	String updateUrl = "yes", updateMessage = ""; // login_all's u and ms
	volatile boolean failing;
	volatile String failingOnly; // while failing: only this endpoint fails (null: every one)
	/** While above 0, it counts down the tile answers that declare their full length but send half of it and close. */
	public final java.util.concurrent.atomic.AtomicInteger shortTiles = new java.util.concurrent.atomic.AtomicInteger();
	volatile String[] canned; // {endpoint, answer}: that endpoint gets this answer, not its own (null: none)
	int nextUser = 101, nextLoc = 201, nextChat = 1;
	final Random random = new Random();
	private HttpServer server;
	private ExecutorService executor;

	/** Loads the starting data from nulaz-stub-data.txt on the classpath. */
	public StubServer() {
		try (InputStream in = StubServer.class.getResourceAsStream("/nulaz-stub-data.txt")) {
			if (in == null)
				throw new IllegalStateException("nulaz-stub-data.txt is not on the classpath");
			load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load(BufferedReader in) throws IOException {
		int nextFeed = 301, nextItem = 401;
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "start": startLat = d(f[1]); startLon = d(f[2]); break;
			case "user": {
				User u = newUser(f[1], f[2], f[3]);
				u.lat = d(f[4]); u.lon = d(f[5]); u.visibility = Integer.parseInt(f[6]);
				u.gender = Integer.parseInt(f[7]); u.birth = f[8]; u.info = f[9]; u.longInfo = f[10]; u.url = f[11];
				u.online = true; u.av = 1262304000L; u.seen = now();
				break;
			}
			case "friends": makeFriends(f[1], f[2]); break;
			case "location": {
				Loc l = new Loc();
				l.id = nextLoc++; l.name = f[1]; l.lat = d(f[2]); l.lon = d(f[3]); l.pub = f[4].equals("1");
				l.cat = Integer.parseInt(f[5]); l.info = f[7]; l.longInfo = f[8]; l.url = f[9];
				User owner = user(f[6]);
				if (owner != null) { l.owner = owner.id; owner.favourites.add(l.id); }
				locs.put(l.id, l);
				break;
			}
			case "feedcat": feedCats.add(Integer.parseInt(f[1])); break;
			case "feed": feeds.put(nextFeed++, new String[] { f[1], f[2] }); break;
			case "item": {
				Item it = new Item();
				it.id = nextItem++; it.name = f[2]; it.lat = d(f[3]); it.lon = d(f[4]); it.longInfo = f[5]; it.url = f[6];
				for (Map.Entry<Integer, String[]> e : feeds.entrySet())
					if (e.getValue()[0].equals(f[1])) { it.feed = e.getKey(); it.cat = Integer.parseInt(e.getValue()[1]); }
				items.put(it.id, it);
				break;
			}
			case "cell": cells.put(f[1] + " " + f[2] + " " + f[3] + " " + f[4], new double[] { d(f[5]), d(f[6]) }); break;
			case "address": addresses.put(words(f[1]), new double[] { d(f[2]), d(f[3]) }); break;
			default: throw new IOException("bad data line: " + line);
			}
		}
	}

	// ---- server -------------------------------------------------------------------------------

	/** Starts listening on 127.0.0.1:port (0 = a free port) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		server.start();
		System.out.println("[stub] listening on 127.0.0.1:" + port());
		return port();
	}

	public synchronized int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Port: first argument, else -Dnulaz.stub.port, else 8765. */
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("nulaz.stub.port", "8765"));
		new StubServer().start(port);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] raw = readAll(ex.getRequestBody());
			String body = new String(raw, StandardCharsets.ISO_8859_1);
			String line = ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body);
			System.out.println("[stub] " + line);
			log.add(line);
			if (failing && ex.getRequestURI().getPath().startsWith("/mob/")
					&& (failingOnly == null || ex.getRequestURI().getPath().endsWith("/" + failingOnly + ".php"))) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(body, p);
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			Object answer;
			if (path.startsWith("/tilecache/")) {
				answer = image(128, 128, (path.hashCode() & 1) == 0 ? new Color(0xE8E4D8) : new Color(0xDCE8D4), "jpg");
			} else if (canned != null && canned[0].equals(name)) {
				answer = canned[1];
			} else {
				synchronized (this) {
					answer = handle(name, p, ex);
				}
			}
			byte[] out;
			if (answer == null) {
				System.out.println("[stub] unknown endpoint " + path);
				out = "not found".getBytes(StandardCharsets.US_ASCII);
				ex.sendResponseHeaders(404, out.length);
			} else {
				if (answer instanceof String)
					ex.getResponseHeaders().set("Content-Type", "text/html");
				out = answer instanceof byte[] ? (byte[]) answer
						: (answer instanceof String ? (String) answer : json(answer)).getBytes(StandardCharsets.US_ASCII);
				ex.sendResponseHeaders(200, out.length);
				if (path.startsWith("/tilecache/") && shortTiles.getAndUpdate(n -> Math.max(0, n - 1)) > 0)
					out = Arrays.copyOf(out, out.length / 2);
			}
			ex.getResponseBody().write(out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static final Set<String> ARRAY_ANSWERS = new HashSet<>(Arrays.asList("poll4", "get_chat_list", "get_chat", "get_comments",
			"get_public_users", "get_public_locations", "get_feeditems", "get_feedcats"));

	/** One endpoint: returns a Map/List (sent as JSON), a String (an HTML page), bytes (an image), or null (404). */
	private Object handle(String name, Map<String, String> p, HttpExchange ex) throws IOException {
		switch (name) {
		case "sms": sms(p.get("to"), p.get("tx")); return "<html>sent</html>";
		case "login_all": return login(p);
		case "CellId_server": {
			double[] c = cells.get(p.get("mcc") + " " + p.get("mnc") + " " + p.get("lac") + " " + p.get("cellid").trim());
			return c == null ? o("r", 1) : o("r", 0, "a", c[0], "o", c[1]);
		}
		case "mobile_help": return page("Help", "Friends, chats, places on a map and feeds. Use the menu key to move between them.");
		case "sponsor": return page("Sponsor", "A stand-in sponsor page.");
		case "desk_img":
			ex.getResponseHeaders().set("X-Link", BASE + "sponsor.php");
			return image(Math.max(16, Math.min(1024, num(p.get("w"), 240))), 32, new Color(0xF0F0F0), "png");
		case "get_avatar": return image(24, 24, new Color(0xC8C8C8), "png");
		case "go_to_url": {
			Rated r = p.containsKey("li") ? locs.get(num(p.get("li"), 0)) : users.get(num(p.get("ui"), 0));
			return page("Website", r == null || r.url.isEmpty() ? "No website." : "<a href=\"" + r.url + "\">" + r.url + "</a>");
		}
		case "go_feeditem_url": {
			Item it = items.get(num(p.get("fi"), 0));
			return page("Feed item", it == null ? "Unknown item." : "<a href=\"" + it.url + "\">" + it.name + "</a>");
		}
		}
		User me = sessions.containsKey(p.get("PHPSESSID")) ? users.get(sessions.get(p.get("PHPSESSID"))) : null;
		if (me == null)
			return ARRAY_ANSWERS.contains(name) ? list(-1) : o("r", -1);
		int ui = num(p.get("ui"), 0), li = num(p.get("li"), 0);
		Rated target = p.containsKey("li") ? locs.get(li) : users.get(ui);
		Loc loc = locs.get(li);
		switch (name) {
		case "logout": sessions.remove(p.get("PHPSESSID")); me.online = sessions.containsValue(me.id); return o("r", 0);
		case "poll4": return poll(me, p);
		case "set_status": {
			int ss = num(p.get("ss"), -1);
			if (ss < 0 || ss > 2)
				return o("r", 2);
			me.visibility = ss;
			return o("r", 0);
		}
		case "get_public_users": {
			List<Object> found = new ArrayList<>();
			for (User u : nearest(new ArrayList<>(users.values()), p))
				if (u.registered && u.online && u.visibility == 2 && !u.blocked.contains(me.id))
					found.add(o("bi", u.id, "u", u.name, "a", u.lat, "o", u.lon, "ur", flag(u.url), "i", orNull(u.info), "rt", u.rating(),
							"p", u.phone, "gn", u.gender, "bd", u.birth, "ts", u.seen, "av", u.av));
			found = limit(found, p);
			return list(found.size(), found);
		}
		case "get_public_locations": {
			List<Object> found = new ArrayList<>();
			for (Loc l : nearest(new ArrayList<>(locs.values()), p))
				if (l.pub)
					found.add(locJson(l));
			found = limit(found, p);
			return list(found.size(), found);
		}
		case "get_feeditems": {
			Set<String> wanted = new HashSet<>(Arrays.asList(p.getOrDefault("f", "").split(",")));
			List<Object> found = new ArrayList<>();
			for (Item it : nearest(new ArrayList<>(items.values()), p))
				if (wanted.contains(String.valueOf(it.feed)))
					found.add(o("fi", it.id, "n", it.name, "a", it.lat, "o", it.lon, "ci", it.cat, "ri", it.feed));
			found = limit(found, p);
			return found.isEmpty() ? list("0") : found;
		}
		case "get_feedcats": {
			List<Object> cats = new ArrayList<>(), fs = new ArrayList<>();
			for (int ci : feedCats)
				cats.add(o("ci", ci));
			for (Map.Entry<Integer, String[]> e : feeds.entrySet())
				fs.add(o("ri", e.getKey(), "n", e.getValue()[0], "ci", Integer.parseInt(e.getValue()[1])));
			return list(cats.isEmpty() ? list("0") : cats, fs.isEmpty() ? list("0") : fs);
		}
		case "get_feeditem": {
			Item it = items.get(num(p.get("fi"), 0));
			return it == null ? o("r", 1, "il", null) : o("r", 0, "il", orNull(it.longInfo));
		}
		case "get_user_longinfo":
		case "get_location_longinfo":
			return target == null ? o("r", 1, "il", null) : o("r", 0, "il", orNull(target.longInfo));
		case "get_comments": {
			if (target == null)
				return list(0, list());
			int st = num(p.get("st"), 0), am = num(p.get("am"), 5);
			List<Object> page = new ArrayList<>();
			for (int i = target.comments.size() - 1 - st; i >= 0 && page.size() < am; i--) {
				String[] c = target.comments.get(i);
				page.add(o("t", Long.parseLong(c[0]), "cm", c[1], "fr", c[2]));
			}
			return page.isEmpty() ? list(0) : list(target.comments.size() > st + am ? 1 : 0, page);
		}
		case "add_comment":
			if (target == null || p.getOrDefault("cm", "").isEmpty())
				return o("r", 1);
			target.comments.add(new String[] { String.valueOf(now()), p.get("cm"), me.name });
			return o("r", 0);
		case "add_rating":
			if (target == null)
				return o("r", 0);
			target.ratings.put(me.id, Math.max(0, Math.min(5, num(p.get("rt"), 0))));
			return o("r", target.rating());
		case "set_birthdate": me.birth = p.getOrDefault("bd", me.birth); return o("r", 0);
		case "set_gender": me.gender = num(p.get("gn"), me.gender); return o("r", 0);
		case "set_user_info":
		case "set_location_info": {
			Rated r = name.equals("set_user_info") ? me : loc;
			if (r == null)
				return o("r", 1);
			if (p.containsKey("i")) r.info = p.get("i");
			if (p.containsKey("il")) r.longInfo = p.get("il");
			if (p.containsKey("ci") && loc != null) loc.cat = num(p.get("ci"), loc.cat);
			return o("r", 0);
		}
		case "set_url": {
			Rated r = p.containsKey("li") ? loc : me;
			if (r == null)
				return o("r", 1);
			r.url = p.getOrDefault("ur", "");
			return o("r", 0);
		}
		case "get_url": {
			Rated r = p.containsKey("li") ? loc : users.get(ui);
			return o("ur", r == null ? "" : r.url);
		}
		case "add_buddy": return addBuddy(me, p);
		case "delete_buddy": {
			User u = users.get(num(p.get("bi"), 0));
			if (u == null || !me.friends.contains(u.id))
				return o("r", 1);
			me.friends.remove(u.id); u.friends.remove(me.id); me.blocked.remove(u.id); u.blocked.remove(me.id);
			return o("r", 0);
		}
		case "set_buddy_status": {
			int ss = num(p.get("ss"), 0);
			if (!me.friends.contains(ui))
				return o("r", 1);
			if (ss != 1 && ss != 2)
				return o("r", 2);
			if (ss == 2) me.blocked.add(ui); else me.blocked.remove(ui);
			return o("r", 0);
		}
		case "buddy_request_response": {
			boolean had = requests.removeIf(r -> r[0] == ui && r[1] == me.id);
			if (had && num(p.get("rs"), 0) != 0 && users.containsKey(ui))
				friends(me, users.get(ui));
			return o("r", had ? 0 : 1);
		}
		case "check_location": {
			String typed = words(p.getOrDefault("ad", ""));
			if (!typed.isEmpty())
				for (Map.Entry<String, double[]> e : addresses.entrySet())
					if (Arrays.asList(e.getKey().split(" ")).containsAll(Arrays.asList(typed.split(" "))))
						return o("r", 0, "a", plain(e.getValue()[0]), "o", plain(e.getValue()[1]));
			return o("r", 1);
		}
		case "add_location": {
			String n = p.getOrDefault("n", "").trim();
			if (n.isEmpty() || !p.containsKey("a") || !p.containsKey("o"))
				return o("r", 0);
			Loc l = new Loc();
			l.id = nextLoc++; l.name = n; l.lat = d(p.get("a")); l.lon = d(p.get("o")); l.owner = me.id;
			locs.put(l.id, l);
			me.favourites.add(l.id);
			return o("r", l.id);
		}
		case "add_user_location":
			if (loc == null)
				return o("r", 1);
			me.favourites.add(li);
			return o("r", 0);
		case "set_location_public":
			if (loc == null || !me.favourites.contains(li))
				return o("r", 1);
			loc.pub = true;
			return o("r", 0);
		case "delete_location":
			if (loc == null || !me.favourites.remove(li))
				return o("r", 1);
			if (loc.owner == me.id && !loc.pub)
				locs.remove(li);
			return o("r", 0);
		case "get_location_hash":
			return o("r", "My location: http://maps.service.example/?a=" + plain(me.lat) + "&o=" + plain(me.lon));
		case "initiate_chat": return o("r", newChat(me).id);
		case "add_recipient_to_chat": {
			Chat c = chats.get(num(p.get("ci"), 0));
			if (c == null || !c.members.contains(me.id))
				return o("r", 1);
			for (String t : p.getOrDefault("ui", "").split(",")) {
				User u = t.trim().matches("\\d+") ? users.get(Integer.parseInt(t.trim())) : user(t.trim());
				if (u != null && !c.members.contains(u.id)) {
					c.members.add(u.id);
					c.sent.put(u.id, 0);
				}
			}
			return o("r", 0);
		}
		case "send_chat_message": {
			Chat c = chats.get(num(p.get("ci"), 0));
			if (c == null || !c.members.contains(me.id) || p.getOrDefault("tx", "").isEmpty())
				return o("r", 1);
			c.msgs.add(new Object[] { me.id, p.get("tx"), now() });
			return o("r", 0);
		}
		case "get_chat_list": {
			List<Chat> mine = new ArrayList<>();
			for (Chat c : chats.values())
				if (c.members.contains(me.id))
					mine.add(c);
			mine.sort((a, b) -> Long.compare(lastTs(b), lastTs(a)));
			int st = num(p.get("st"), 0);
			List<Object> page = new ArrayList<>();
			for (int i = st; i < mine.size() && i < st + 25; i++) {
				Chat c = mine.get(i);
				List<Object> fr = new ArrayList<>();
				for (int m : c.members)
					if (m != me.id)
						fr.add(users.get(m).name);
				Object[] last = c.msgs.isEmpty() ? new Object[] { 0, "", c.created } : c.msgs.get(c.msgs.size() - 1);
				page.add(o("ci", c.id, "fr", fr, "ts", last[2], "bo", last[1]));
			}
			return list(mine.size() > st + 25 ? 1 : 0, page);
		}
		case "get_chat": {
			Chat c = chats.get(num(p.get("ci"), 0));
			if (c == null || !c.members.contains(me.id))
				return list(0, list());
			int end = Math.max(0, c.msgs.size() - num(p.get("st"), 0)), from = Math.max(0, end - 10);
			List<Object> page = new ArrayList<>();
			for (Object[] m : c.msgs.subList(from, end))
				page.add(o("fr", users.get((Integer) m[0]).name, "bo", m[1], "ts", m[2]));
			return list(from > 0 ? 1 : 0, page);
		}
		case "leave_chat": {
			Chat c = chats.get(num(p.get("ci"), 0));
			return o("r", c != null && c.members.remove((Integer) me.id) ? 0 : 1);
		}
		case "leave_all_chats":
			for (Chat c : chats.values())
				c.members.remove((Integer) me.id);
			return o("r", 0);
		}
		return null;
	}

	private Object login(Map<String, String> p) {
		User u = user(p.getOrDefault("un", ""));
		if (u == null || !u.registered)
			return list(o("r", "1"));
		if (!u.password.equals(p.get("ps")))
			return list(o("r", "2"));
		if (u.phone.isEmpty() && !p.getOrDefault("p", "").trim().isEmpty())
			u.phone = p.get("p").trim();
		String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(sid, u.id);
		u.online = true;
		u.seen = now();
		List<Object> favs = list(u.favourites.size());
		for (int li : u.favourites)
			favs.add(locJson(locs.get(li)));
		return list(o("r", "0", "u", updateUrl, "ms", updateMessage, "a", u.lat, "o", u.lon, "i", orNull(u.info), "ui", u.id, "ts", u.seen,
				"gn", u.gender, "bd", u.birth, "rt", u.rating(), "ur", flag(u.url), "av", u.av, "ss", u.visibility, "psi", sid), favs);
	}

	private Object poll(User me, Map<String, String> p) {
		if (p.containsKey("a") && p.containsKey("o")) {
			me.lat = d(p.get("a"));
			me.lon = d(p.get("o"));
		}
		me.seen = now();
		List<Object> out = list(0, o("rt", me.rating()));
		List<Object> msgs = new ArrayList<>();
		for (Chat c : chats.values()) {
			if (!c.members.contains(me.id))
				continue;
			for (int i = c.sent.getOrDefault(me.id, 0); i < c.msgs.size(); i++) {
				Object[] m = c.msgs.get(i);
				if ((Integer) m[0] != me.id)
					msgs.add(o("cid", c.id, "fr", list(users.get((Integer) m[0]).name), "ts", m[2], "bo", m[1]));
			}
			c.sent.put(me.id, c.msgs.size());
		}
		out.add(msgs.size());
		out.addAll(msgs);
		out.add(me.friends.size());
		for (int id : me.friends) {
			User f = users.get(id);
			boolean shown = f.online && f.visibility != 0 && !f.blocked.contains(me.id);
			out.add(o("bi", f.id, "un", f.name, "av", f.av, "ss", shown ? f.visibility : 0, "re", me.blocked.contains(f.id) ? 2 : 1,
					"p", f.phone, "gn", f.gender, "bd", f.birth, "rt", f.rating(), "i", orNull(f.info), "ts", f.seen,
					"ur", flag(f.url), "a", shown ? (Object) f.lat : "", "o", f.lon));
		}
		List<Object> reqs = new ArrayList<>();
		for (int[] r : requests)
			if (r[1] == me.id)
				reqs.add(o("uid", r[0], "un", users.get(r[0]).name));
		out.add(reqs.size());
		out.addAll(reqs);
		out.add(o("at", "Nulaz on the web", "al", BASE + "mobile_help.php"));
		return out;
	}

	private Object addBuddy(User me, Map<String, String> p) {
		User u;
		if (p.containsKey("un")) {
			String n = p.get("un").trim();
			if (n.isEmpty())
				return o("r", 0x01);
			if (n.equalsIgnoreCase(me.name))
				return o("r", 0x02);
			u = user(n);
		} else {
			String digits = p.getOrDefault("p", "").replaceAll("\\D", "");
			if (digits.length() < 6)
				return o("r", 0x04);
			if (digits.equals(me.phone.replaceAll("\\D", "")))
				return o("r", 0x08);
			u = null;
			for (User x : users.values())
				if (x.registered && !x.phone.isEmpty() && x.phone.replaceAll("\\D", "").endsWith(digits.replaceFirst("^00", "")))
					u = x;
		}
		if (u == null || !u.registered)
			return o("r", 0x80);
		if (me.friends.contains(u.id))
			return o("r", 0x100);
		addFriendRequest(me.name, u.name);
		return o("r", 0);
	}

	// ---- the other side, for tests ----------------------------------------------------------

	/** User `from` asks `to` to be friends (shown to `to` by poll4 until answered); if `to` had asked `from`, they become friends. */
	public synchronized void addFriendRequest(String from, String to) {
		User a = user(from), b = user(to);
		if (requests.removeIf(r -> r[0] == b.id && r[1] == a.id))
			friends(a, b);
		else if (!a.friends.contains(b.id) && requests.stream().noneMatch(r -> r[0] == a.id && r[1] == b.id))
			requests.add(new int[] { a.id, b.id });
	}

	/** User `who` accepts the pending friend request that `from` sent; false when there is none. */
	public synchronized boolean acceptFriendRequest(String who, String from) {
		User a = user(who), b = user(from);
		if (!requests.removeIf(r -> r[0] == b.id && r[1] == a.id))
			return false;
		friends(a, b);
		return true;
	}

	/** Makes two users friends at once. */
	public synchronized void makeFriends(String a, String b) {
		friends(user(a), user(b));
	}

	/** User `from` writes `text` in the newest chat shared with `to` (a new chat of the two if none); returns the chat id. */
	public synchronized int sendChatMessage(String from, String to, String text) {
		User a = user(from), b = user(to);
		Chat chat = null;
		for (Chat c : chats.values())
			if (c.members.contains(a.id) && c.members.contains(b.id))
				chat = c;
		if (chat == null) {
			chat = newChat(a);
			chat.members.add(b.id);
		}
		chat.msgs.add(new Object[] { a.id, text, now() });
		return chat.id;
	}

	/** The messages of a chat as "sender: text", oldest first. */
	public synchronized List<String> chatMessages(int chatId) {
		List<String> out = new ArrayList<>();
		for (Object[] m : chats.get(chatId).msgs)
			out.add(users.get((Integer) m[0]).name + ": " + m[1]);
		return out;
	}

	/** Moves a user. */
	public synchronized void setPosition(String name, double lat, double lon) {
		User u = user(name);
		u.lat = lat;
		u.lon = lon;
	}

	/** Ends every session of a user: the client's next call gets the "session gone" answer (-1). */
	public synchronized void dropSessions(String name) {
		sessions.values().removeIf(id -> id == user(name).id);
	}

	/** login_all announces an update: u = the URL to fetch it, ms = the message shown; null, null = none ("yes", ""). */
	public synchronized void announceUpdate(String url, String message) {
		updateUrl = url == null ? "yes" : url;
		updateMessage = message == null ? "" : message;
	}

	/** While on, every /mob/ request is logged and answered 500, as by a server in trouble. */
	public void setFailing(boolean on) {
		failingOnly = null;
		failing = on;
	}

	/** While endpoint is not null, only its requests (e.g. "send_chat_message") are answered 500. */
	public void setFailing(String endpoint) {
		failingOnly = endpoint;
		failing = endpoint != null;
	}

	/** While endpoint is not null, its requests get this answer as it stands (e.g. {"r":1}, or a page that is no JSON), not the service's. */
	public void setAnswer(String endpoint, String answer) {
		canned = endpoint == null ? null : new String[] { endpoint, answer };
	}

	/** Id of a user or -1. */
	public synchronized int userId(String name) {
		User u = user(name);
		return u == null ? -1 : u.id;
	}

	/** What the server holds on a user, or null for an unknown name. Keys: id, phone, registered, online,
	 *  visibility, lat, lon, info, longInfo, birthDate, gender, url, rating, comments ("from: text"), friends,
	 *  blocked, requestsTo (names asked to be friends), favourites (location names). */
	public synchronized Map<String, Object> profile(String name) {
		User u = user(name);
		if (u == null)
			return null;
		List<Object> comments = new ArrayList<>(), friends = new ArrayList<>(), blocked = new ArrayList<>(), asked = new ArrayList<>(), favs = new ArrayList<>();
		for (String[] c : u.comments) comments.add(c[2] + ": " + c[1]);
		for (int id : u.friends) friends.add(users.get(id).name);
		for (int id : u.blocked) blocked.add(users.get(id).name);
		for (int[] r : requests) if (r[0] == u.id) asked.add(users.get(r[1]).name);
		for (int id : u.favourites) favs.add(locs.get(id).name);
		return o("id", u.id, "phone", u.phone, "registered", u.registered, "online", u.online, "visibility", u.visibility,
				"lat", u.lat, "lon", u.lon, "info", u.info, "longInfo", u.longInfo, "birthDate", u.birth, "gender", u.gender,
				"url", u.url, "rating", u.rating(), "comments", comments, "friends", friends, "blocked", blocked,
				"requestsTo", asked, "favourites", favs);
	}

	/** Every request seen, as "METHOD uri body", oldest first. */
	public List<String> requestLog() {
		synchronized (log) { return new ArrayList<>(log); }
	}

	/** Every SMS seen, as "number: text", oldest first (replies the server would send included). */
	public List<String> smsLog() {
		synchronized (smsLog) { return new ArrayList<>(smsLog); }
	}

	/** An SMS reaches the network: printed, and acted on when it is sent to the service number. */
	public synchronized void sms(String to, String text) {
		to = to == null ? "" : to.replaceFirst("^sms://", "");
		text = text == null ? "" : text;
		System.out.println("[stub] SMS to " + to + ": " + text);
		smsLog.add(to + ": " + text);
		if (!to.replaceAll("\\D", "").equals(SERVICE_NUMBER.replaceAll("\\D", "")))
			return;
		String[] w = text.split(" ", 3);
		if (w.length < 3)
			return;
		String rest = w[2].endsWith("." + VERSION) ? w[2].substring(0, w[2].length() - VERSION.length() - 1) : w[2];
		String[] f = rest.split("\\.", 3); // name.phone[.password]
		if (w[1].equals("register") && f.length == 3 && !f[0].isEmpty()) {
			User u = user(f[0]);
			if (u != null && u.registered) {
				System.out.println("[stub] register: " + f[0] + " is already registered");
				return;
			}
			if (u == null)
				u = newUser(f[0], f[2], f[1].trim());
			u.password = f[2];
			u.phone = f[1].trim();
			System.out.println("[stub] registered " + u.name + " (id " + u.id + ")");
		} else if (w[1].equals("forgot")) {
			User u = user(f[0]);
			String phone = u != null && !u.phone.isEmpty() ? u.phone : f.length > 1 ? f[1].trim() : "";
			String reply = u == null ? "Unknown user " + f[0] + "." : "Your password is " + u.password;
			System.out.println("[stub] SMS reply to " + phone + ": " + reply);
			smsLog.add(phone + ": " + reply);
		}
	}

	// ---- helpers ------------------------------------------------------------------------------

	private User newUser(String name, String password, String phone) {
		User u = new User();
		u.id = nextUser++; u.name = name; u.password = password; u.phone = phone; u.registered = true;
		u.lat = startLat; u.lon = startLon;
		users.put(u.id, u);
		return u;
	}

	private User user(String name) {
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name))
				return u;
		return null;
	}

	private void friends(User a, User b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
		requests.removeIf(r -> r[0] == a.id && r[1] == b.id || r[0] == b.id && r[1] == a.id);
	}

	private Chat newChat(User owner) {
		Chat c = new Chat();
		c.id = nextChat++;
		c.created = now();
		c.members.add(owner.id);
		chats.put(c.id, c);
		return c;
	}

	private static long lastTs(Chat c) {
		return c.msgs.isEmpty() ? c.created : (Long) c.msgs.get(c.msgs.size() - 1)[2];
	}

	private Map<String, Object> locJson(Loc l) {
		return o("li", l.id, "n", l.name, "a", l.lat, "o", l.lon, "i", orNull(l.info), "av", 0, "ci", l.cat,
				"ur", flag(l.url), "rt", l.rating());
	}

	/** Sorted by distance from a/o (from the request) */
	private static <T> List<T> nearest(List<T> all, Map<String, String> p) {
		double lat = d(p.getOrDefault("a", "0")), lon = d(p.getOrDefault("o", "0"));
		all.sort((x, y) -> Double.compare(dist(x, lat, lon), dist(y, lat, lon)));
		return all;
	}

	private static double dist(Object x, double lat, double lon) {
		double a = x instanceof Rated ? ((Rated) x).lat : ((Item) x).lat, o = x instanceof Rated ? ((Rated) x).lon : ((Item) x).lon;
		double dx = (o - lon) * Math.cos(Math.toRadians(lat));
		return dx * dx + (a - lat) * (a - lat);
	}

	private static List<Object> limit(List<Object> l, Map<String, String> p) {
		int am = num(p.get("am"), 0);
		return am > 0 && l.size() > am ? new ArrayList<>(l.subList(0, am)) : l;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int flag(String s) {
		return s == null || s.isEmpty() ? 0 : 1;
	}

	static Object orNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	static double d(String s) {
		return Double.parseDouble(s.trim());
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static String plain(double v) {
		return BigDecimal.valueOf(v).toPlainString();
	}

	/** Lower-case words of an address, punctuation dropped. */
	static String words(String s) {
		return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}

	static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
	}

	static byte[] image(int w, int h, Color fill, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, w, h);
		g.setColor(fill.darker());
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Form decoding: %hh as bytes (UTF-8), '+' kept (the client never writes a space as '+', and raw
	 *  phone numbers start with '+'), then the client's \\uXXXX escapes undone. */
	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(unescape(percent(k)), unescape(percent(v)));
		}
	}

	static String percent(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 3 <= s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\u", i) && i + 6 <= s.length() && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	// ---- JSON out: ASCII only, everything else as \\uXXXX ---------------------------------------

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Object... v) {
		List<Object> l = new ArrayList<>();
		Collections.addAll(l, v);
		return l;
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Double)
			return plain((Double) v);
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (v instanceof List) {
			for (Object e : (List<?>) v)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
