/*
 * Holds one page of messages. Data carries the paging values and two lists, user_messages of
 * UserMessage and sys_messages of SysMessage. Both record types are declared beside Data inside
 * Message, not inside Data.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;

    public long time;

    public boolean status;

    public String message;

    public String token;

    public String sign;

    public class Data {

        public String current_page;

        /**
         * total_page is an int, while current_page, page_size and total are strings, so only
         * total_page can be compared without parsing.
         */
        public int total_page;

        public String page_size;

        public String total;

        public List<UserMessage> user_messages;

        public List<SysMessage> sys_messages;
    }

    public class SysMessage {
        public String id;

        public String url;

        public String content;

        public String expire_time;

        public String mtype;

        public String create_time;
    }

    public class UserMessage {
        public String id;

        public String user_id;

        /**
         * order_sn and message are ints here, while MessageReminder's UserMessage declares the
         * same names as strings, so the two types are not interchangeable.
         */
        public int order_sn;

        public String is_viewed;

        public int message;

        public String mtype;

        public String create_time;
    }

}
