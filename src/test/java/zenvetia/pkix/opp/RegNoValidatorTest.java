/*
 * Tests RegNoValidator's three static checks. Each is given one accepted number and one or two
 * rejected ones: resident, business and foreign registration numbers.
 */
package zenvetia.pkix.opp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** resident, business and foreign registration number checksums. */
public class RegNoValidatorTest {

	@Test
	public void residentNumber() {
		assertTrue(RegNoValidator.checkSSN("800101-1234560"));
		// These are the accepted digits without the hyphen and with the last digit changed, so the
		// check must reject them.
		assertFalse(RegNoValidator.checkSSN("8001011234561"));
		// Twelve digits is one too few, so the check must reject this number.
		assertFalse(RegNoValidator.checkSSN("800101123456"));
	}

	@Test
	public void businessNumber() {
		assertTrue(RegNoValidator.checkBizRegNo("123-45-67891"));
		assertFalse(RegNoValidator.checkBizRegNo("1234567890"));
	}

	@Test
	public void foreignNumber() {
		assertTrue(RegNoValidator.checkFgnRegNo("8001015123469"));
		assertFalse(RegNoValidator.checkFgnRegNo("8001015123468"));
		// right check digit, odd registration office number
		assertFalse(RegNoValidator.checkFgnRegNo("8001015133467"));
	}
}
