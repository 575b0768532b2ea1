/*
 * Holds an int whick and a refresh flag. The constructor sets both, and the setters can change
 * them afterwards.
 */
package cn.velmeno.driver.model.event;

public class EventRefresh {
    private int whick;
    private boolean refresh;

    public EventRefresh(int whick, boolean refresh) {
        this.whick = whick;
        this.refresh = refresh;
    }

    public int getWhick() {
        return whick;
    }

    public void setWhick(int whick) {
        this.whick = whick;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
