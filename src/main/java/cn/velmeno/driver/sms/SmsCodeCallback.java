/*
 * Receives a code taken from an SMS body; code is null when no six-digit run matched.
 */
package cn.velmeno.driver.sms;

public interface SmsCodeCallback {
    public void onCodeReceived(String code);
}
