/*
 * Immutable value carrying one boolean, show, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventHideRedDot {
    private boolean show;

    public EventHideRedDot(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
