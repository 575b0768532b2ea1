/*
 * Plain holder of a numeric id and its description text, set and read through accessors.
 */
package cn.velmeno.driver.db.entity;

/**
 * 车辆描述的本地条目 (服务器列表取不到时使用).
 */
public class TruckDescription {
    private int id;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
