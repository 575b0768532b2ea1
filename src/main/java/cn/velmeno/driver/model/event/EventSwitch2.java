/*
 * Immutable value bundling an int behavior with title and content texts, all fixed at construction
 * and read through getters.
 */
package cn.velmeno.driver.model.event;

public class EventSwitch2 {
    private int behavior;
    private String title;
    private String content;

    public EventSwitch2(int behavior, String title, String content) {
        this.behavior = behavior;
        this.title = title;
        this.content = content;
    }

    public int getBehavior() {
        return behavior;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
