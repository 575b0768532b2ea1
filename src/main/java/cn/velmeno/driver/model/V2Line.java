/*
 * Immutable once built: all four values come from the constructor and only getters follow, so
 * switching between edit and view states means building new rows.
 */
package cn.velmeno.driver.model;

/**
 * 常用线路的一行; status true = 编辑状态 (显示删除按钮), false = 查看状态.
 */
public class V2Line {
    private boolean status;
    private String id;
    private String from;
    private String to;

    public V2Line(boolean status, String id, String from, String to) {
        this.status = status;
        this.id = id;
        this.from = from;
        this.to = to;
    }

    public boolean isStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
