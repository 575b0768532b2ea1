/*
 * Holds one page of assessment records: the envelope fields wrap a Data page whose data list
 * carries each entry's create_time, val and content.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class AssessRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;
    public String message;
    public String sign;
    public boolean status;
    public long time;
    public String token;

    public class Data implements Serializable {
        /**
         * Paging counts are strings, so a caller finding the next page must parse them first, e.g.
         * current_page "2" against total_page "5".
         */
        public String total_page;
        public String total;
        public String current_page;
        public String page_size;
        public String assess;
        public List<AssessRecordItem> data;

        public class AssessRecordItem implements Serializable {
            public String create_time;
            public String val;
            public String content;
        }
    }
}
