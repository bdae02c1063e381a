package org.torvevio.nulaz;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class FirstRunTest {
	private Phone phone;

	@After
	public void stop() throws Exception {
		if (phone != null)
			phone.stop();
	}

	/** A phone with empty record stores opens on the licence agreement. */
	@Test
	public void firstScreenIsTheLicence() throws Exception {
		phone = Phone.start(true);
		phone.waitLayer("popup", "LicenceDialog");
		assertEquals(phone.mainCanvas(), phone.current());
		phone.paint();
	}
}
