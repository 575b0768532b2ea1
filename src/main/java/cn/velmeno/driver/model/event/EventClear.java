/*
 * Immutable value carrying one boolean flag fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventClear {
    private boolean clear;

    public EventClear(boolean clear) {
        this.clear = clear;
    }

    public boolean isClear() {
        return clear;
    }
}
