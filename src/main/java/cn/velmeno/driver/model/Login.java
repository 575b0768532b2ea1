/*
 * Holds two login-related string values with plain getters and setters, both marked for Gson with
 * @Expose.
 */
package cn.velmeno.driver.model;

import com.google.gson.annotations.Expose;

/**
 * 登录注册相关model
 */
public class Login {
    @Expose
    private String personal_data_complete;
    @Expose
    private String user_alias;

    public void setPersonal_data_complete(String personal_data_complete) {
        this.personal_data_complete = personal_data_complete;
    }

    public void setUser_alias(String user_alias) {
        this.user_alias = user_alias;
    }

    public String getPersonal_data_complete() {
        return personal_data_complete;
    }

    public String getUser_alias() {
        return user_alias;
    }
}
