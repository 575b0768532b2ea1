/*
 * Checks PhoneUtils.isValidPhone on one accepted eleven-digit number and three rejected inputs:
 * ten digits, a letter as the eleventh character, and null.
 */
package cn.velmeno.driver.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone-number rule that sign-in and registration check before any request. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    @Test
    public void acceptsOnlyElevenDigitNumbers() {
        assertTrue(PhoneUtils.isValidPhone("13800138000"));
        assertFalse(PhoneUtils.isValidPhone("1380013800"));
        assertFalse(PhoneUtils.isValidPhone("1380013800a"));
        // Null must give false; if it threw instead, this test would fail.
        assertFalse(PhoneUtils.isValidPhone(null));
    }
}
