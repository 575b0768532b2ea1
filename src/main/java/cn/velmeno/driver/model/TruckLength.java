/*
 * Holds a status flag, message, sign, token and time with a list of id and description pairs, all
 * public fields read and written directly.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class TruckLength implements Serializable {
    private static final long serialVersionUID = 1L;
    public String message;
    public boolean status;
    public String sign;
    public String token;
    public long time;
    public List<Data> data;

    /**
     * Static nested, so the constructor can build entries without any enclosing TruckLength
     * instance.
     */
    public static class Data {
        public String id;
        public String desc;

        public Data(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }
    }
}
