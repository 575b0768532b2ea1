/*
 * Immutable value carrying one remove flag, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class RemoveGeoFence {
    private boolean remove;

    public RemoveGeoFence(boolean remove) {
        this.remove = remove;
    }

    public boolean isRemove() {
        return remove;
    }
}
