/*
 * Bundles the chosen refuse reasons, a free-text other reason, an order serial and a flag for
 * whether the other reason applies. All four come in through the constructor, and each has a
 * getter and a setter.
 */
package cn.velmeno.driver.model.event;

import cn.velmeno.driver.model.RefuseReason;

import java.io.Serializable;
import java.util.Set;

public class EventRefuseAssign implements Serializable {
    private static final long serialVersionUID = 1L;
    private Set<RefuseReason> selected;
    private String otherReason;
    private String orderSn;
    /**
     * No code ties this flag to the content of otherReason, so callers must set both consistently.
     */
    private boolean containOther;

    public EventRefuseAssign(Set<RefuseReason> selected, String otherReason, String orderSn, boolean containOther) {
        // Keeps the caller's set reference, so later changes to that set show up here too.
        this.selected = selected;
        this.otherReason = otherReason;
        this.orderSn = orderSn;
        this.containOther = containOther;
    }


    public Set<RefuseReason> getSelected() {
        return selected;
    }

    public void setSelected(Set<RefuseReason> selected) {
        this.selected = selected;
    }

    public String getOtherReason() {
        return otherReason;
    }

    public void setOtherReason(String otherReason) {
        this.otherReason = otherReason;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public boolean isContainOther() {
        return containOther;
    }

    public void setContainOther(boolean containOther) {
        this.containOther = containOther;
    }
}
