/*
 * Immutable value with an order number and a refuse flag; only the order number can be read back.
 */
package cn.velmeno.driver.model.event;

public class EventOrderRefuse {
    private boolean refuse;
    private String orderSn;

    public EventOrderRefuse(boolean refuse, String orderSn) {
        this.refuse = refuse;
        this.orderSn = orderSn;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
