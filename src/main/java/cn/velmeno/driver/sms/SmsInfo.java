/*
 * Holds the columns of one SMS row as filled by SmsCodeObserver.querySms; every field stays null
 * when no row matched, and only body can be read back.
 */
package cn.velmeno.driver.sms;

public class SmsInfo {

    private String person;
    private String date;
    private String address;
    private String body;
    private String type;

    public void setPerson(String person) {
        this.person = person;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setType(String type) {
        this.type = type;
    }
}
