/*
 * Carries one int behavior value, which the setter can change after construction.
 */
package cn.velmeno.driver.model.event;

public class EventClose {
    private int behavior;

    public EventClose(int behavior) {
        this.behavior = behavior;
    }

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }
}
