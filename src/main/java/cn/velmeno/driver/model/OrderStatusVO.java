package cn.velmeno.driver.model;

import java.io.Serializable;

public class OrderStatusVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;

    public long time;

    public boolean status;

    public String message;

    public String token;

    public String sign;

    /**
     * All four status fields are Strings, so compare them with values such as "3", or parse them
     * first. Codes 6 to 8 are not listed here, though OrdersTransportation defines ORDER6 to
     * ORDER8.
     */
    public class Data {
        /**
         * 订单状态:
         * 1 待接单
         * 2 取消订单
         * 3 待派车
         * 4 等待提货
         * 5 提货中
         * 9 在配送中
         * 10 货物签收
         * 11 订单完成
         */
        public String order_status;

        /**
         * 是否异常订单 异常订单列表隐藏补充异常，默认显示：消费者电话、消费者邮件、聊天
         * 正常订单列表“+”号展开之后，补充异常显示（默认：消费者电话、消费者邮件、聊天）
         * 0 正常订单
         * 1 异常订单
         */
        public String is_exception;
        /**
         * 承运商对订单竞价
         * 0 未竞价
         * 1 已竞价
         * 2 竞价失败
         */
        public String order_quote_status;
        /**
         * 0 待派车
         * 1 已派车
         */
        public String order_assign_status;

        public String exception_type;
    }

}
