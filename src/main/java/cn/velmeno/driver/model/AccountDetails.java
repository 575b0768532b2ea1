/*
 * Read-only holder of an account-detail reply, with the payload under data. The classes have only
 * getters, so the fields keep their values from whatever fills them by field name, or stay null.
 */
package cn.velmeno.driver.model;

/**
 * 账户详情 (/user/accountDetail)
 */
public class AccountDetails {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Every value, including counts such as order_total and income, is held as text and must be
     * parsed by the reader.
     */
    public static class Data {
        private String real_name;
        private String order_total;
        private String income;
        private String assess;
        private String is_checked;
        private String portrait;
        private String about_us;
        private String service;

        public String getReal_name() {
            return real_name;
        }

        public String getOrder_total() {
            return order_total;
        }

        public String getIncome() {
            return income;
        }

        public String getAssess() {
            return assess;
        }

        public String getIs_checked() {
            return is_checked;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getAbout_us() {
            return about_us;
        }

        public String getService() {
            return service;
        }
    }
}
