/*
 * Immutable value carrying one int, which, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventRegisterBeta {
    private int which;

    public EventRegisterBeta(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
