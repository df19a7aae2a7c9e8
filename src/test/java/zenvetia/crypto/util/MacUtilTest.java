package zenvetia.crypto.util;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** MacUtil HMAC with a raw key */
public class MacUtilTest {

	/** HMAC/SHA1 over data given in parts equals the JDK's HmacSHA1 */
	@Test
	public void hmacRawKey() throws Exception {
		byte[] key = "a secret mac key".getBytes();
		MacUtil mu = new MacUtil("HMAC/SHA1");
		mu.init(key);
		mu.update("message ".getBytes());
		mu.update("authentication".getBytes());
		Mac jdk = Mac.getInstance("HmacSHA1");
		jdk.init(new SecretKeySpec(key, "HmacSHA1"));
		assertArrayEquals(jdk.doFinal("message authentication".getBytes()), mu.doFinal());
	}
}
