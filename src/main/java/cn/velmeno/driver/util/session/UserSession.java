/*
 * Process-wide eager singleton holding an ordered list of session strings.
 */
package cn.velmeno.driver.util.session;

import java.util.ArrayList;
import java.util.List;

/**
 * 本次进程内的会话数据（注册时依次加入手机号、验证码和加密后的密码），只保存在内存中
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    private final List<String> values = new ArrayList<String>();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    public void add(String value) {
        // Appends in call order; duplicates are kept.
        values.add(value);
    }
}
