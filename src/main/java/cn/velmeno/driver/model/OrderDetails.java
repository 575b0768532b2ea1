/*
 * Carries one order's full details. The envelope wraps a Data record of flat string fields for
 * status, price, goods, both parties and times. Data also holds a goods_image list and two nested
 * records, Assess and Exception, which are declared beside Data in OrderDetails. Status and flag
 * values such as order_status, is_exception and include_tax are kept as strings.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;

   /**
    * time is an int here, unlike the long used by several sibling responses.
    */
   public int time;
   
   public boolean status;
   
   public String message;
   
   public String token; 
   
   public String sign;
   
   public class Data implements Serializable {
	   /**
	    * 根据in_delivery判断 0 等待派车, 1 等待提货
	    */
	   public String order_status;
	   /**
	    * 0 正常订单, 1 异常订单
	    */
	   public String is_exception;

	   public String total;
	   
	   /**
	    * A flag held as text; OrderPush.Data2 documents this name as 0 for without tax and 1 for
	    * with tax.
	    */
	   public String include_tax;
	   
	   public String broker_name;
	   
	   public String broker_tel;

	   public String broker_comprehensive_assess;
	   /**
	    * 操作人对订单竞价
	    */
	   public String order_quote_status;

	   /**
	    * OrderStatusVO documents 0 and 1 for this name, but the value is a String, so compare it
	    * with "1", not 1.
	    */
	   public String order_assign_status;

	   public String order_quote;
	   
	   public String weight;
	   
	   public String volume;
	   
	   public String cart;
	   
	   public String need_insurance;
	   
	   public String need_carry;
	   
	   public String remark;
	   
	   public String goods_name;
	   
	   public String goods_attr_desc;
	   
	   public String consignee_name;
	   /**
	    * 收货人电话
	    */
	   public String consignee_tel;
	   /**
	    * 收货人地址
	    */
	   public String consignee_address;
	   
	   public String consignee_address_geo;
	   /**
	    * 收货人地址简称
	    */
	   public String consignee_address_short;
	   
	   public String consignor_name;
	   /**
	    * 发货人电话
	    */
	   public String consignor_tel; 
	   /**
	    * 发货人地址
	    */
	   public String consignor_address;
	   /**
	    * 发货人地址简称
	    */
	   public String consignor_address_short;

	   /**
	    * 是否已评价  已评价账单详情把评价提示去掉，可以查看评价内容和跳转评价；   非货主账单不显示评价内容，显示点击去评价
	    */
	   public String is_assessed ;
	   
	   public String load_time;
	   
	   public String goods_arrival_date;

	   public String goods_delivery_date;
	   
	   public String driver_quote;

	   public String cancel_time;

	   public String complete_time;

	   /**
	    * goods_image is a list of strings and stays null until assigned.
	    */
	   public List<String> goods_image;

	   /**
	    * assess and exception refer to the Assess and Exception classes below, which are inner
	    * classes of OrderDetails, not of Data.
	    */
	   public Assess assess;

	   public Exception exception;

   }

   public class Assess implements Serializable {
	   public String val;
	   public String content;
   }

   /**
    * Inside OrderDetails this class hides java.lang.Exception, so code here that needs the
    * standard type must write java.lang.Exception in full.
    */
   public class Exception implements Serializable {
	   public String exception_desc;
	   public String detail_desc;
	   public String desc;
	   public String create_time;
	   /**
	    * Coordinates are strings, so they need parsing, e.g. Double.parseDouble(lat), before any
	    * arithmetic.
	    */
	   public String lat;
	   public String lng;
	   public String address;
	   public String etype;
   }
}
