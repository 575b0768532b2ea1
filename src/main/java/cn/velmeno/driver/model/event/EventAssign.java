/*
 * Immutable value carrying one message string, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventAssign {
    private String message;

    public EventAssign(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
