/*
 * Wraps a status, message, sign, token and time around a Data part that holds a completeness value
 * and audit details with a list of reasons.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class UploadCertificateImage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message;
    public boolean status;
    public String sign;
    public String token;
    public long time;
    public Data data;

    /**
     * These are inner classes, so serializing Data or AuditData also writes the enclosing
     * instance, which is Serializable here too.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public String personal_data_complete;
        public AuditData audit_data;

        public class AuditData implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * Kept as a String, whereas the audit block in V2MyInformation types is_audit as an
             * int.
             */
            public String is_audit;
            public String message;
            public List<String> reason_item;
        }
    }
}
