package com.ellazo.km.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class KeyStoreFactoryTest {

	@Test
	public void requestStoreKeepsCiphertextAndGivesBackTheValue() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		byte[] data = "session secret".getBytes();

		KeyStore store = KeyStoreFactory.getInstance().getKeyStore(request);
		store.put("k", data);
		store.put("k2", data);

		byte[] held = (byte[]) request.getAttribute("k");
		// a 16-byte random IV, then one padded ARIA block
		assertEquals(32, held.length);
		assertFalse(new String(held).contains("session secret"));
		assertFalse(Arrays.equals(held, (byte[]) request.getAttribute("k2")));

		// a store made later for the same request reads what the first one wrote
		KeyStore later = KeyStoreFactory.getInstance().getKeyStore(request);
		assertArrayEquals(data, later.get("k"));
		assertArrayEquals(data, later.get("k2"));

		later.put("k", null);
		assertNull(request.getAttribute("k"));
		assertNull(store.get("k"));
	}
}
