/*
 * Carries truck descriptions as a list placed directly in data, each item an id and desc string,
 * beside the envelope fields.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class TruckDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Data> data;

    public long time;

    public boolean status;

    public String message;

    public String token;

    public String sign;

    /**
     * Has the same two fields as TruckDescription.Data.Item, but the list here sits one level
     * higher.
     */
    public class Data {
        public String desc;

        public String id;
    }
}
