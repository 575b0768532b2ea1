/*
 * Holder of a qualification-profile reply: the name, vehicle details, document images, a transport
 * flag and the audit state under data. Every class down to Audit_data is Serializable, so the
 * whole object graph can be cached. Each class fixes its serialVersionUID, so cached copies still
 * read back after compatible changes.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资质信息 (/userV2/getMyInformation); kept in CacheConfigurator, so Serializable.
 */
public class ProfileQualification implements Serializable {
    /**
     * Keeping this at 1 lets old cached copies deserialize while the fields stay compatible;
     * change it only when old entries must be rejected.
     */
    private static final long serialVersionUID = 1L;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private String real_name;
        private String cart_type;
        private String cart_no;
        private String length;
        private String load;
        private String volume;
        private String cart_desc;
        private String id_card;
        private String driver_license;
        private String driving_license;
        private String operation_certificate;
        private String person_cart_image;
        private String personal_data_complete;
        private boolean is_waybill; // true: 有运输中的订单
        /**
         * Starts null and stays so unless the reply fills it, so readers must check it before
         * calling its getters.
         */
        private Audit_data audit_data;

        public String getReal_name() {
            return real_name;
        }

        public String getCart_type() {
            return cart_type;
        }

        public String getCart_no() {
            return cart_no;
        }

        public String getLength() {
            return length;
        }

        public String getLoad() {
            return load;
        }

        public String getVolume() {
            return volume;
        }

        public String getCart_desc() {
            return cart_desc;
        }

        public String getId_card() {
            return id_card;
        }

        public String getDriver_license() {
            return driver_license;
        }

        public String getDriving_license() {
            return driving_license;
        }

        public String getOperation_certificate() {
            return operation_certificate;
        }

        public String getPerson_cart_image() {
            return person_cart_image;
        }

        public String getPersonal_data_complete() {
            return personal_data_complete;
        }

        public boolean is_waybill() {
            return is_waybill;
        }

        public Audit_data getAudit_data() {
            return audit_data;
        }

        public static class Audit_data implements Serializable {
            private static final long serialVersionUID = 1L;
            private int is_audit; // 1 审核中 2 未通过 3 已通过
            private String message;
            /**
             * May be null in the same way as audit_data; it holds the reason texts as a list.
             */
            private List<String> reason_item;

            public int getIs_audit() {
                return is_audit;
            }

            /**
             * The only setter in these classes, so the audit state can be changed in place after
             * loading.
             */
            public void setIs_audit(int is_audit) {
                this.is_audit = is_audit;
            }

            public String getMessage() {
                return message;
            }

            public List<String> getReason_item() {
                return reason_item;
            }
        }
    }
}
