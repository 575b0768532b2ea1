/*
 * Holds one order summary as a flat Serializable class. It has the same field names as
 * OrderPush.Data1.Data2 but none of that class's nesting inside paging records.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class OrderVO implements Serializable{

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
		 * include_tax, need_carry and need_insurance carry no codes here; OrderPush.Data2
		 * documents each of them as 0 or 1 held as text.
		 */
		public String include_tax;

		public String remark;
		
		public String need_carry;
		
		public String need_insurance;

		public String order_quote;
		
		public String broker_tel;

		public String goods_delivery_date;

		public String goods_arrival_date;
		
		public String goods_attr_desc;
		
		public String cart_length;
		
		public String weight;
		
		public String volume;
		
		public String cart;
		
		/**
		 * order_sn is a String, so compare it with equals, not ==.
		 */
		public String order_sn;

}
