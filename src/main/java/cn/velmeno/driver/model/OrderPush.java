/*
 * Carries one page of pushed orders: Data1 holds the paging values and a data list of Data2
 * orders. Data2 declares the same field names as OrderVO, each one a String. Nothing here converts
 * between the two, so a field added to one is not added to the other.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class OrderPush implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Data1 is a non-static inner class and Data2 is inner to Data1, so building a Data2 in code
     * needs both enclosing instances.
     */
    public Data1 data;
    
    public int time;
    
    public boolean status;
    
    public String message;
    
    public String token;
    
    public String sign;
    
    public class Data1 {
    	
    	/**
    	 * total and total_page are ints, while current_page and page_size are strings.
    	 */
    	public int total;
    	
    	public String current_page;
    	
    	public int total_page;
    	
    	public String page_size;
    	
    	public List<Data2> data;
    	
    	public class Data2 implements Serializable {
    		 
			private static final long serialVersionUID = 1L;

    		/**
    		 * 起始地所属省
    		 */
    		public String consignor_province;
    		/**
    		 * 起始地所属市
    		 */
    		public String consignor_city;
    		/**
    		 * 起始地所属区
    		 */
    		public String consignor_district;
    		
    		/**
    		 * 起始地地址详情
    		 */
    		public String consignor_address;
    		
    		public String consignor_address_short;
    		/**
    		 * 收货地所属省
    		 */
    		public String consignee_province;
    		/**
    		 * 收货地所属市
    		 */
    		public String consignee_city;
    		/**
    		 * 收货地所属区
    		 */
    		public String consignee_district;
    		
    		public String consignee_address;
    		
    		public String consignee_address_short;
    		
    		public String create_time;
    		/**
    		 * 是否含税
    		 * 0 不含税
    		 * 1 含税
    		 */
    		public String include_tax;

    		public String remark;
    		/**
    		 * 是否需要回单
    		 * 0 不需要
    		 * 1 需要
    		 */
    		public String need_carry;
    		/**
    		 * 是否需要保险
    		 * 0 不需要
    		 * 1 需要
    		 */
    		public String need_insurance;

    		public String order_quote;
    		/**
    		 * 装货日期
    		 */
    		public String goods_delivery_date;
    		/**
    		 * 卸货日期
    		 */
    		public String goods_arrival_date;
    		/**
    		 * 装货日期与卸货日期的描述
    		 */
    		public String goods_attr_desc;
    		/**
    		 * 车长
    		 */
    		public String cart_length;
    		
    		/**
    		 * weight, volume and cart_length are text, so sorting or summing orders needs parsing
    		 * first.
    		 */
    		public String weight;
    		
    		public String volume;
    		
    		public String cart;
    		
    		public String broker_tel;
    		
    		/**
    		 * order_sn is a String here, as in OrderVO and OrdersTransportation, but an int in
    		 * Message.UserMessage.
    		 */
    		public String order_sn;
    	}
    }
}
