/*
 * Immutable value carrying one push message string, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventPushMessage {
    private String pushMessage;

    public EventPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public String getPushMessage() {
        return pushMessage;
    }
}
