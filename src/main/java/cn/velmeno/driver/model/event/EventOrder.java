/*
 * Immutable value with an order number and an ignore flag; only the order number has a getter.
 */
package cn.velmeno.driver.model.event;

public class EventOrder {
    private boolean ignore;
    private String orderSn;

    public EventOrder(boolean ignore, String orderSn) {
        this.ignore = ignore;
        this.orderSn = orderSn;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
