/*
 * Holds one page of reminder messages. Data carries the paging values and a user_message list of
 * UserMessage records nested inside Data, so building one in code needs a Data instance.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class MessageReminder implements Serializable {

    private static final long serialVersionUID = 1L;

    public Data data;

    public long time;

    public boolean status;

    public String message;

    public String token;

    public String sign;

    public class Data {

        public String current_page;

        public int total_page;

        public String page_size;

        public String total;

        /**
         * Named user_message, in the singular, unlike Message's user_messages; renaming it changes
         * the name any field-name mapping sees.
         */
        public List<UserMessage> user_message;

        public class UserMessage {
            public String id;

            public String user_id;

            /**
             * Every field of this UserMessage is a String, including order_sn and message.
             */
            public String order_sn;

            public String is_viewed;

            public String message;

            public String mtype;

            public String create_time;
        }
    }
}
