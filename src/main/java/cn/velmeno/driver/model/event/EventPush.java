/*
 * Immutable value carrying one message string fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventPush {
    private String message;

    public EventPush(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
