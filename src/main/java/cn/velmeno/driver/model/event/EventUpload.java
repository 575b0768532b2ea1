/*
 * Immutable value carrying one order number, fixed at construction.
 */
package cn.velmeno.driver.model.event;

public class EventUpload {
    private String orderSn;

    public EventUpload(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
