/*
 * Carries an upgrade response: status, message, time, token and sign sit beside one nested Data
 * record that callers read.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class APPUpgrade implements Serializable {
    private static final long serialVersionUID = 1L;

    public Data data;
    public String message;
    public String sign;
    public boolean status;
    public int time;
    public String token;

    /**
     * Data is a non-static inner class, and every field in it is a String, even version_code, so
     * callers parse it themselves.
     */
    public class Data implements Serializable {
        public String content;
        public String create_time;
        public String force_update;
        public String md5;
        public String src;
        public String version_code;
        public String title;
        public String version_name;
    }
}
