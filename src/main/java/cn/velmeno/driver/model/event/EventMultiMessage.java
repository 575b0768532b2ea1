/*
 * Immutable value pairing a message string with an int code, both fixed at construction and read
 * through getters.
 */
package cn.velmeno.driver.model.event;

public class EventMultiMessage {
    private String message;
    private int code;

    public EventMultiMessage(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
