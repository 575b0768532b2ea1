/*
 * Holds one form field as a fixed name and value pair; the getters are package-private, so only
 * code in this package reads them back.
 */
package cn.velmeno.driver.module.http;

/**
 * 表单参数（名称、值），按加入的顺序提交
 */
public class RequestParam {

    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
