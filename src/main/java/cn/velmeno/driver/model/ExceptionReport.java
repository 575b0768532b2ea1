/*
 * Carries an exception-report response: the envelope fields sit beside a Data record of
 * exception_desc, detail_desc, remark and an image array.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

public class ExceptionReport implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 异常上报附加字段
     */

    public Data data;

    public long time;
    public boolean status;
    public String message;
    public String token;
    public String sign;

    /**
     * image is a String array, not a List, so its length is fixed once assigned, and it stays null
     * until then.
     */
    public class Data {

        /**
         * 异常类型
         */
        public String exception_desc;
        /**
         * 异常详记
         */
        public String detail_desc;
        /**
         * 备注
         */
        public String remark;
        /**
         * 异常图片凭证
         */
        public String[] image;

    }
}
