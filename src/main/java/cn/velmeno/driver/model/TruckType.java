/*
 * Has the same envelope fields as TruckLength, but the id and description items sit one level
 * deeper, inside a Data object with its own message and status.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class TruckType implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message;
    public boolean status;
    public String sign;
    public String token;
    public long time;
    public Data data;

    /**
     * Inner, not static, so every Data and Item instance keeps a hidden reference to its enclosing
     * object.
     */
    public class Data {
        public String message;
        public boolean status;
        public List<Item> data;

        public class Item {
            public String id;
            public String desc;
        }
    }
}
