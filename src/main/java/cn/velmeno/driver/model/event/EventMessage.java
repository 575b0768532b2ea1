/*
 * Immutable value carrying one message string, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventMessage {
    private String message;

    public EventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
