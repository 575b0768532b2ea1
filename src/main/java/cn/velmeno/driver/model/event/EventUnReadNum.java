/*
 * Pairs an unread count with a show flag. The flag's accessors are named isShow and setShow, so
 * bean tools see a property called show.
 */
package cn.velmeno.driver.model.event;

public class EventUnReadNum {
    private int unReadNum;
    private boolean isShow;

    public EventUnReadNum(int unReadNum, boolean isShow) {
        this.unReadNum = unReadNum;
        this.isShow = isShow;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
