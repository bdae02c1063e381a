package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.torvevio.nulaz.stub.StubServer;

/** Job 1 (first run, register, log in, forgot and remember password) and job 13 (log out and exit). */
public class AccountTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** Accepts the licence and answers the account question (yes = 401, no = 402). */
	static void toForm(Phone phone, boolean haveAccount) throws Exception {
		phone.shown("popup", "LicenceDialog");
		phone.key(Phone.SOFT_LEFT);
		phone.shown("popup", "AccountTypeScreen");
		phone.paint();
		phone.key(haveAccount ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
	}

	private static String field(Form f, int i) {
		return ((TextField) f.get(i)).getString();
	}

	private static boolean logged(String s) {
		return Phone.server.requestLog().toString().contains(s);
	}

	/** Register a new account (not registered -> 321 sends the SMS and logs in); next start asks only for the password. */
	@Test
	public void registerThenLogInWithStoredUser() throws Exception {
		phone = Phone.start(true);
		toForm(phone, false);
		assertEquals("Create an Account", phone.form().getTitle());
		phone.fill("accreg", "regpw1", "+3165550001");
		phone.command("Register");
		phone.waitLayer("popup", "PopupList");
		assertTrue(logged("un=accreg&ps=regpw1"));
		assertNull(phone.stat("AppData", "sessionId"));
		phone.key(Phone.SOFT_LEFT);
		phone.waitLayer("popup", "SmsSendForm");
		phone.paint();
		phone.key(Phone.SOFT_LEFT);
		phone.settled();
		assertTrue(Phone.server.smsLog().contains(StubServer.SERVICE_NUMBER + ": Nulaz register accreg.+3165550001.regpw1.0.243_No_240x320"));
		phone.paint();
		phone.stop();

		phone = Phone.start(false);
		Form f = phone.form();
		assertEquals("Login on Nulaz", f.getTitle());
		assertEquals("accreg", field(f, 0));
		assertEquals("", field(f, 1));
		assertEquals("+3165550001", field(f, 2));
		phone.fill(null, "regpw1", null);
		phone.command("Login");
		phone.settled();
	}

	/** An empty password is refused by the form (no login sent); a wrong one (r=2) comes back to the login form. */
	@Test
	public void loginFormRefusesEmptyAndWrongPassword() throws Exception {
		Phone.register("accwrong", "goodpw");
		phone = Phone.start(true);
		toForm(phone, true);
		phone.fill("accwrong", "", "");
		phone.command("Login");
		phone.waitLayer("popup", "PopupList");
		assertFalse(logged("un=accwrong"));
		phone.key(Phone.SOFT_LEFT);
		phone.fill(null, "badpw", null);
		phone.command("Login");
		phone.waitLayer("popup", "PopupList");
		assertTrue(logged("un=accwrong&ps=badpw"));
		phone.key(Phone.SOFT_LEFT);
		assertEquals("Login on Nulaz", phone.form().getTitle());
		assertNull(phone.stat("AppData", "sessionId"));
	}

	/** Forgot password (324) sends the SMS naming the user; the server answers with the password. */
	@Test
	public void forgotPasswordSendsSms() throws Exception {
		phone = Phone.start(true);
		Phone.server.sms(StubServer.SERVICE_NUMBER, "Nulaz register accforgot.+3165550003.lostpw.0.243_No_240x320");
		toForm(phone, true);
		phone.fill("accforgot", "", "+3165550003");
		phone.command("Forgot password");
		phone.waitLayer("popup", "ForgotPasswordInfo");
		phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the SMS and the reply", new Callable<Boolean>() {
			public Boolean call() {
				return Phone.server.smsLog().contains("+3165550003: Your password is lostpw");
			}
		});
		assertTrue(Phone.server.smsLog().toString().contains(StubServer.SERVICE_NUMBER + ": Geomeet forgot accforgot.+3165550003.0.243_No_240x320"));
		assertEquals("Login on Nulaz", phone.form().getTitle());
	}

	/** Remember password ON, then log out (210): the session ends on the server and the next start logs in without the form. */
	@Test
	public void rememberedPasswordSkipsLoginAfterLogout() throws Exception {
		Phone.register("accmem", "mempw");
		phone = Phone.login("accmem", "mempw");
		Phone.call(phone.mainCanvas(), "navigate", Short.valueOf((short) 6));
		phone.waitLayer("mainScreen", "OptionsScreen");
		for (int i = 0; i < 8; i++)
			phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals(Boolean.TRUE, phone.stat("AppData", "rememberPassword"));
		String sid = (String) phone.stat("AppData", "sessionId");
		Phone.call(phone.mainCanvas(), "navigate", Short.valueOf((short) 210));
		Phone.waitFor("the program to exit", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getMIDletContext(phone.midlet) == null;
			}
		});
		assertTrue(logged("logout.php PHPSESSID=" + sid));
		phone.stop();
		assertEquals(Boolean.FALSE, Phone.server.profile("accmem").get("online"));

		phone = Phone.start(false);
		phone.settled();
		assertEquals(2, Phone.server.requestLog().toString().split("un=accmem&ps=mempw").length - 1);
	}
}
