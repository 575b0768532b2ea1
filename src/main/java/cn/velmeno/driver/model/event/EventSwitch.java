/*
 * Carries one int behavior value, the same shape as EventClose, with a getter and a setter for
 * changing it.
 */
package cn.velmeno.driver.model.event;

public class EventSwitch {
    private int behavior;

    public EventSwitch(int behavior) {
        this.behavior = behavior;
    }

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }
}
