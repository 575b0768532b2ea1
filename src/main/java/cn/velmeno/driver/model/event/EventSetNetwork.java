/*
 * Immutable value carrying one boolean, set, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventSetNetwork {
    private boolean set;

    public EventSetNetwork(boolean set) {
        this.set = set;
    }

    public boolean isSet() {
        return set;
    }
}
