/*
 * Holder of a route-list reply: each Data entry has a route id and its start and end province
 * names. data stays null unless the reply fills it.
 */
package cn.velmeno.driver.model;

import java.util.List;

/**
 * 线路列表 (/LineV2/getLineList)
 */
public class V2MyLine {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String start_province_name; // 开始的省
        private String end_province_name; // 结束的省

        public String getId() {
            return id;
        }

        public String getStart_province_name() {
            return start_province_name;
        }

        public String getEnd_province_name() {
            return end_province_name;
        }
    }
}
