/*
 * Carries a driver's profile response: the envelope wraps a Data record of string fields for
 * identity papers, vehicle plate, type and size, lines and remarks. toString prints the envelope
 * values.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class PersonalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public Data data;

	public long time;

	public boolean status;

	public String message;

	public String token;

	public String sign;

	@Override
	public String toString() {
		// Data doesn't override toString, so data prints as the class name with a hash code, or as
		// null. A new instance prints data=null, time=0, status=false and null for each string.
		return "PersonalInfo [data=" + data + ", time=" + time + ", status="
				+ status + ", message=" + message + ", token=" + token
				+ ", sign=" + sign + "]";
	}

	/**
	 * Every Data field is a String, including volume, length, width, height and load, so sizes
	 * must be parsed before any arithmetic.
	 */
	public class Data {

        /**
         * 完善信息状态
         * 0 未完善
         * 1 已完善待审核
         * 2 已完善已审核
         */
        public String personal_data_complete;
		/**
		 * 真实姓名
		 */
		public String real_name;

		/**
		 * 驾照编号
		 */
		public String driver_license;

		/**
		 * 行驶证
		 */
		public String driving_license;

		/**
		 * 身份证id
		 */
		public String id_card;

		/**
		 * 卡车强制保险编号
		 */
		public String id_no;

		/**
		 * 道路运输证
		 */
		public String operation_certificate;

		
		/**
		 * 卡车牌照
		 */
		public String cart_no;

		/**
		 * 车挂牌号
		 */
		public String cart_rear_no;
		/**
		 * 卡车的类型
		 */
		public String cart_type;

		/**
		 * 卡车的大货车的类型 例如:冷冻车
		 */
		public String desc_detail;

		/**
		 * 车的体积
		 */
		public String volume;

		/**
		 * 车的长度
		 */
		public String length;

		/**
		 * 车的宽度
		 */
		public String width;

		/**
		 * 车的高度
		 */
		public String height;


		/**
		 * 过往意向线路
		 */
		public String line;

		/**
		 * 描述
		 */
		public String desc;

		/**
		 * 大货车描述具有的特性
		 */
		public String cart_desc;

		/**
		 * 过往意向线路描述
		 */
		public String line_desc;

		/**
		 * 司机自己的备注
		 */
		public String remark;

		/**
		 * 法人身份证
		 */
		public String person_cart_image;

		/**
		 * 载取运载的吨位
		 */
		public String load;

	}
}
