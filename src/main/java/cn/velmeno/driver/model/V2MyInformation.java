/*
 * Wraps a status, message, sign, token and time around one Data record with documents, vehicle
 * details, audit state and a route list. AuditData and Line are inner classes, so each instance is
 * tied to a Data, which is tied to the outer object, and serializing one carries that chain.
 * Nothing here computes or checks values.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class V2MyInformation implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message;
    public boolean status;
    public String sign;
    public String token;
    public long time;
    public Data data;

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public String real_name; // 真实姓名
        public String driving_license; // 驾驶证
        public String id_card; // 身份证
        public String operation_certificate; // 道路运输证
        public String driver_license; // 从业资格证
        public String cart_no; // 车牌号码

        public String cart_type; // 车型
        public String cart_rear_no; // 车尾牌号码
        public String length; // 车长
        public String load; // 载重
        public String volume; // 体积
        public String remark; // 备注
        public String personal_data_complete;  // 个人资料是否完善
        /**
         * Written as Data.AuditData even though AuditData is already in scope. It names the class
         * declared below.
         */
        public Data.AuditData audit_data;
        public String cart_desc;

        public String desc; // 描述
        public String desc_detail; // 详细描述

        public String id_no; // 身份证号码

        /**
         * Stored apart from line_list, and no code here keeps it equal to the list's size.
         */
        public int line_list_sum; //线路总数
        public List<Line> line_list; // 线路列表

        public String person_cart_image; // 司机车辆照片

        public class AuditData implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * An int here, unlike the String is_audit in UploadCertificateImage, so the two audit
             * blocks are not interchangeable.
             */
            public int is_audit;
            public String message;
            public List<String> reason_item;
        }

        public class Line implements Serializable{
            private static final long serialVersionUID = 1L;

            public String id;
            public String start_province; // 开始的省
            public String start_city_name; // 开始的市
            public String start_province_name; // 开始的省
            public String end_province_name; // 结束的省
            public String end_province; // 结束的省
            public String line;  // 线路
            public String end_city_name;  // 结束的市
        }
    }
}
