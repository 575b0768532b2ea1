/*
 * Accepts only 11-character strings that Android also treats as a global phone number.
 */
package cn.velmeno.driver.util;

import android.telephony.PhoneNumberUtils;

public class PhoneUtils {

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.length() == 11 && PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }

}
