package org.torvevio.nulaz;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.torvevio.nulaz.stub.StubServer;

/**
 * Test helper: the phone. Starts the real MIDlet in MicroEmulator's headless host (a 240x320 device) with the stub server as the
 * HTTP proxy, and drives it the way a user does (keys, form fields, commands). Each start loads the MIDlet's
 * classes anew (MicroEmulator's MIDlet class loader), so statics are read through reflection; the record stores
 * are files that outlive a stop, as on a phone.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static StubServer server;
	/** URLs the MIDlet handed to platformRequest (browser, calls). */
	public final Vector browsed = new Vector();
	public MIDlet midlet;

	/** Starts the MIDlet; wipe = empty record stores first. */
	public static Phone start(boolean wipe) throws Exception {
		serve();
		if (wipe)
			wipe(Config.getConfigPath());
		final Phone phone = new Phone();
		Headless.main(new String[] { "--quiet", "--rms", "file", "--resizableDevice", "240", "320", "org.torvevio.nulaz.Nulaz" });
		phone.midlet = MIDletBridge.getCurrentMIDlet();
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						if (m.getName().equals("platformRequest")) {
							phone.browsed.addElement(a[0]);
							return Boolean.FALSE;
						}
						return m.invoke(real, a);
					}
				}));
		return phone;
	}

	/** Starts the stub server (once) as the HTTP proxy. */
	private static void serve() throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (server == null) {
			server = new StubServer();
			int port = server.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	/** Registers `name` on the stub server by the registration SMS (once; the phone number comes from the name), with these friends. */
	public static void register(String name, String password, String... friends) throws Exception {
		serve();
		if (server.userId(name) < 0)
			server.sms(StubServer.SERVICE_NUMBER, "Nulaz register " + name + ".+316" + (name.hashCode() & 0xFFFFF) + "." + password + ".0.243_No_240x320");
		for (String f : friends)
			server.makeFriends(name, f);
	}

	/** Starts with empty stores and logs in through the licence, the account question and the login form; waits until settled. */
	public static Phone login(String name, String password) throws Exception {
		Phone phone = start(true);
		phone.shown("popup", "LicenceDialog");
		phone.key(SOFT_LEFT); // Accept
		phone.shown("popup", "AccountTypeScreen");
		phone.key(SOFT_LEFT); // I have an account
		phone.fill(name, password, "");
		phone.command("Login");
		phone.settled();
		return phone;
	}

	/** Waits until signed in on the opening chat list (3), loaded, with no popup, the list taking the keys. */
	public void settled() throws Exception {
		waitFor("signed in on the loaded chat list", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stat("AppData", "sessionId") != null && screenId() == 3 && (Boolean) stat("ChatListScreen", "loaded")
						&& layer("popup") == null && active() == 1;
			}
		});
	}

	private static void wipe(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					wipe(files[i]);
				if (files[i].getName().startsWith("suite-") || files[i].getName().endsWith(".rs"))
					deleteTree(files[i]);
			}
	}

	private static void deleteTree(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				deleteTree(files[i]);
		f.delete();
	}

	/** Ends the MIDlet as the phone does, keeping its record stores. */
	public void stop() throws Exception {
		Object main = mainCanvas();
		if (main != null) {
			Object polling = get(main, "pollingTask");
			if (polling != null) {
				Thread t = (Thread) get(polling, "thread");
				call(polling, "stop", Boolean.FALSE);
				if (t != null)
					t.join(10000); // its last poll would write into the stores the next test wipes
			}
		}
		setStat("MapCanvas", "running", false); // the map thread
		if (MIDletBridge.getMIDletContext(midlet) != null) {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			MIDletBridge.notifyDestroyed();
		}
		// the phone's VM ends the 5 s exit timer with the program; here it would end the next MIDlet
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("TimeoutExitThread")) {
				t.interrupt();
				t.join();
			}
	}

	// ---- reflection on the MIDlet's own classes

	public Class cls(String name) throws Exception {
		return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
	}

	/** A static field of a MIDlet class, e.g. stat("AppData", "sessionId"). */
	public Object stat(String cls, String name) throws Exception {
		return field(cls(cls), name).get(null);
	}

	public void setStat(String cls, String name, Object value) throws Exception {
		field(cls(cls), name).set(null, value);
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method by name and argument count on an object, or on a class for a static one. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// a method handle: from the 16th call of one method, Method.invoke spins an accessor class that
					// the MIDlet's class loader cannot load (IllegalAccessError)
					java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
					if (!java.lang.reflect.Modifier.isStatic(m.getModifiers()))
						h = h.bindTo(target);
					try {
						return h.invokeWithArguments(args);
					} catch (Exception | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
		throw new NoSuchMethodException(name);
	}

	// ---- what the user sees and does

	public Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public Object mainCanvas() throws Exception {
		return get(midlet, "controller");
	}

	/** Id of the main screen shown (MainCanvas.screenId). */
	public int screenId() throws Exception {
		return ((Number) get(mainCanvas(), "screenId")).intValue();
	}

	/** The layer object of MainCanvas: "mainScreen", "subScreen", "popup", "overlay", "activeForm". */
	public Object layer(String name) throws Exception {
		return get(mainCanvas(), name);
	}

	/** Simple class name of a layer, or null. */
	public String layerName(String name) throws Exception {
		Object o = layer(name);
		return o == null ? null : o.getClass().getName().replaceFirst(".*\\.", "");
	}

	/** A key press on whatever canvas is shown. */
	public void key(int code) throws Exception {
		Displayable d = current(); // the display is the device's: an earlier MIDlet's canvas never takes this phone's keys
		call(d instanceof Canvas && d.getClass().getClassLoader() == midlet.getClass().getClassLoader() ? d : mainCanvas(), "keyPressed", Integer.valueOf(code));
	}

	public void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++)
			key(codes[i]);
	}

	/** The form shown, once it is shown. */
	public Form form() throws Exception {
		waitFor("a form", new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof Form;
			}
		});
		return (Form) current();
	}

	/** Types the values into the shown form's text fields, in order (null leaves a field as it is). */
	public void fill(String... values) throws Exception {
		Form f = form();
		for (int i = 0, t = 0; i < f.size() && t < values.length; i++)
			if (f.get(i) instanceof TextField) {
				if (values[t] != null)
					((TextField) f.get(i)).setString(values[t]);
				t++;
			}
	}

	/** Presses the shown form's command with this label. */
	public void command(String label) throws Exception {
		Form f = form();
		Vector cmds = (Vector) call(f, "getCommands");
		for (int i = 0; i < cmds.size(); i++) {
			Command c = (Command) cmds.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) call(f, "getCommandListener")).commandAction(c, f);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + f.getTitle());
	}

	/** Paints the shown canvas into a 240x320 image, as the phone would (throws what painting throws). */
	public Image paint() throws Exception {
		Image img = Image.createImage(240, 320);
		call(current(), "paint", img.getGraphics());
		return img;
	}

	/** Waits up to 15 s for a condition; fails with the description when it does not come. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				if (Boolean.TRUE.equals(cond.call()))
					return;
			} catch (Exception e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Which layer takes the keys (MainCanvas.activeLayer: 0 popup, 1 mainScreen, 2 subScreen, 3 overlay). */
	private int active() throws Exception {
		return ((Number) get(mainCanvas(), "activeLayer")).intValue();
	}

	/** Waits until the named layer shows the class and takes the keys (a layer is set before it is made active). */
	public void shown(String layer, String simpleName) throws Exception {
		waitLayer(layer, simpleName);
		final int i = java.util.Arrays.asList("popup", "mainScreen", "subScreen", "overlay").indexOf(layer);
		waitFor(simpleName + " taking the keys", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return active() == i;
			}
		});
	}

	/** Opens icon `icon` of the menu (0 Friends, 1 Map, 2 Locations, 3 Chats, 4 Settings) and waits until its screen takes the keys. */
	public void open(int icon) throws Exception {
		key(SOFT_RIGHT);
		shown("subScreen", "IconMenuScreen");
		while ((Integer) get(layer("subScreen"), "selected") != icon)
			key(LEFT);
		key(FIRE);
		if (icon == 1)
			waitFor("the map", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return screenId() == 7 && current() == get(mainCanvas(), "mapCanvas");
				}
			});
		else
			shown("mainScreen", new String[] { "FriendsListScreen", null, "LocationListScreen", "ChatListScreen", "OptionsScreen" }[icon]);
	}

	/** Names of the rows the main screen's list shows, each followed by '|'. */
	public String rows() throws Exception {
		Vector v = (Vector) get(layer("mainScreen"), "listItems");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v != null && i < v.size(); i++)
			sb.append(get(v.elementAt(i), "name")).append('|');
		return sb.toString();
	}

	/** Waits until the list shows (or no longer shows) the row, below the first. */
	public void waitRow(final String name, final boolean shown) throws Exception {
		waitFor((shown ? "row " : "no row ") + name, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows().contains("|" + name + "|") == shown;
			}
		});
	}

	/** Moves the list's focus down to the row of that name. */
	public void focus(String name) throws Exception {
		Object list = layer("mainScreen");
		for (int k = 0; !name.equals(get(((Vector) get(list, "listItems")).elementAt((Integer) get(list, "focusIndex")), "name")); k++) {
			if (k == 30)
				throw new AssertionError(name + " not reached in " + rows());
			key(DOWN);
		}
	}

	/** Opens the action menu (left soft key) and waits until it is drawn (it takes its enabled flags then); returns its entries. */
	public String[] menu() throws Exception {
		key(SOFT_LEFT);
		shown("overlay", "ActionMenu");
		waitFor("the menu drawn", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get(layer("overlay"), "enabled") != null;
			}
		});
		return (String[]) get(layer("overlay"), "itemLabels");
	}

	/** Opens the action menu and picks its entry n; returns the entries. */
	public String[] action(int n) throws Exception {
		String[] entries = menu();
		for (int i = 0; i < n; i++)
			key(DOWN);
		key(FIRE);
		return entries;
	}

	/** Waits until the named layer shows the given class (simple name). */
	public void waitLayer(final String layer, final String simpleName) throws Exception {
		waitFor(layer + " " + simpleName, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return simpleName.equals(layerName(layer));
			}
		});
	}
	/** Another client, straight to the stub server: posts the form to the endpoint, returns the answer. */
	public static String post(String endpoint, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mob/v0242/" + endpoint).openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Logs that user in as another client; returns its session id. */
	public static String session(String name, String password) throws Exception {
		return post("login_all.php", "un=" + name + "&ps=" + password + "&p=&v=0").replaceAll(".*\"psi\":\"([0-9a-f]+)\".*", "$1");
	}
}
