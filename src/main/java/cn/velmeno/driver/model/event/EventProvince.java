/*
 * Immutable value carrying an int code, an address text and that address's id as text, all fixed
 * at construction and read through getters.
 */
package cn.velmeno.driver.model.event;

public class EventProvince {
    private int code;
    private String address;
    private String addressID;

    public EventProvince(int code, String address, String addressID) {
        this.code = code;
        this.address = address;
        this.addressID = addressID;
    }

    public int getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressID() {
        return addressID;
    }
}
