/*
 * Carries one page of transport orders: DataA holds paging strings and a data list of DataB
 * orders. DataA also declares the Exception record that DataB's exception field uses. ORDER1 to
 * ORDER11 are int status codes, while the status fields in DataB are strings, so any comparison
 * needs parsing first. extra is a top-level int beside the usual envelope fields.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class OrdersTransportation implements Serializable {

	private static final long serialVersionUID = 1L;

	public DataA data;
	
	/**
	 * A primitive int, so it reads 0 when never assigned.
	 */
	public int extra; 
	
	public long time;
	
	public boolean status;
	
	public String message;
	
	public String token; 
	
	public String sign;
	
	/**
	 * The codes run from 1 to 11 with no gaps and are ints. To test an order_status of "4", a
	 * caller writes Integer.parseInt(order_status) == ORDER4, which throws NumberFormatException
	 * on null or non-numeric text.
	 */
	public static final int ORDER1 = 1;//"(1) 待接单";
	public static final int ORDER2 = 2;//"(2) 取消订单";
	public static final int ORDER3 = 3;//"(3) 待派车";
	public static final int ORDER4 = 4;//"(4) 待提货";
	public static final int ORDER5 = 5;//"(5) 提货中";
	public static final int ORDER6 = 6;//"(6) 提货完成";
	public static final int ORDER7 = 7;//"(7) 已开票";
	public static final int ORDER8 = 8;//"(8) 配送中";
	public static final int ORDER9 = 9;//"配送完成";
	public static final int ORDER10 = 10;//"货物签收";
	public static final int ORDER11 = 11;//"订单完成";
	
	public class DataA{
		
		public String total;
		
		public String total_page;
		
		public String current_page;
		
		public String page_size;
		
		public List<DataB> data;
		
		public class DataB{
			
			public String order_sn;
			
			public String cart;
			
			public String volume;
			/**
			 * 实重数据
			 */
			public String weight;
			/**
			 * 物流公司电话
			 */
			public String broker_tel;
			
			public String remark;
			
			/**
			 * isInDestination and isInDelivery are booleans that default to false, unlike the
			 * string flags around them.
			 */
			public boolean isInDestination;
			
			public boolean isInDelivery;
			
			public String consignor_address;
			
			public String consignee_address_geo;
			
			public String consignor_address_geo;
			
			public String consignor_address_short;
			/**
			 * 货主电话
			 */
			public String consignor_tel;
			/**
			 * 收货地址的短地址
			 */
			public String consignee_address_short;
			/**
			 * 应收总金额
			 */
			public String total;
			/**
			 * 是否已评论
			 */
			public String is_assessed;
			/**
			 * 货物名称
			 */
			public String goods_name;
			/**
			 * 提货时间
			 */
			public String load_time;

			public String create_time;
			/**
			 * 是否已装货
			 * 0 等待提货
			 * 1 提货中
			 */
			public String order_status;
			/**
			 * 货主的订单接单状态
			 * 0 待接单
			 * 1 已接单
			 * 2 已取消
			 * 3 竞价失败
			 */
			public String order_quote_status;
			/**
			 * 承运商对该订单的竞价状态
			 * 0 不能竞价
			 * 1 可以竞价
			 */
			public String order_assign_status;
			
			public String driver_reach_time;
			
			public String driver_coming_time;
			
			public String driver_failed_order_order_status;
			
			public String driver_order_type;
			/**
			 * 是否为异常订单
			 * 0 正常订单
			 * 1 异常订单
			 */
			public String is_exception;
			/**
			 * 取消订单的时间
			 */
			public String cancel_time;
			/**
			 * 订单的完成时间
			 */
			public String complete_time;
			/**
			 * 是否含税
			 */
			public String include_tax; 
			/**
			 * 是否需要保险
			 */
			public String need_insurance;
			/**
			 * 是否需要回单
			 */
			public String need_carry;
			/**
			 * 货物描述
			 */
			public String goods_attr_desc;
			
			public String order_quote;
			/**
			 * 卸货日期
			 */
			public String goods_arrival_date;
			/**
			 * 装货日期
			 */
			public String goods_delivery_date;
			
			/**
			 * Within DataA and DataB the simple name Exception resolves to DataA.Exception, which
			 * hides java.lang.Exception.
			 */
			public Exception exception;
		
			/**
			 * exception_desc appears both here and inside Exception, so the two copies can hold
			 * different values.
			 */
			public String exception_desc;
			
			public String exception_etypes;
		}
		
		/**
		 * A plain record of strings; unlike OrderDetails.Exception, it has no lat, lng or address.
		 */
		public class Exception{
			
			public String exception_desc;
			
			public String detail_desc;
			
			public String desc;
			
			public String create_time;
			
			public String etype;
			
		}
		
	}

}
