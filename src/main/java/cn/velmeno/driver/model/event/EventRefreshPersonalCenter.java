/*
 * Immutable value carrying one refresh flag, fixed at construction and read by isRefresh.
 */
package cn.velmeno.driver.model.event;

public class EventRefreshPersonalCenter {
    private boolean refresh;

    public EventRefreshPersonalCenter(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
