/*
 * Turns a string into a lowercase hex MD5 digest.
 */
package cn.velmeno.driver.util;

import java.security.MessageDigest;

public class PasswordEncoder {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex characters.
     */
    public static String encode(String plain) {
        try {
            // Any failure, including a null input, is rethrown unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and padding to two digits, e.g. byte -16 becomes f0 and 10
                // becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
