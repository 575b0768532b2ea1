/*
 * Carries a response whose data is a bare list of strings rather than a nested record; time is an
 * int here, while several sibling responses use long.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;
import java.util.List;

public class CheckReceipt implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> data;

    public int time;

    public boolean status;

    public String message;

    public String token;

    public String sign;
}
