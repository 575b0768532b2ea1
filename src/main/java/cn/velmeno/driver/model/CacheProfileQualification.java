/*
 * Holds driver profile and vehicle values as twelve String fields, each with a getter and setter,
 * plus seven boolean flags recording which of the first seven fields were edited. The setters only
 * store values, and no field setter touches its flag. A caller that changes real_name, cart_type,
 * cart_no, volume, load, length or other_length must also call the matching setEdited method. The
 * last five fields, from id_card to person_cart_image, have no flag at all.
 */
package cn.velmeno.driver.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing any member makes earlier serialized copies unreadable.
 */
public class CacheProfileQualification implements Serializable {

    /**
     * Each text field starts as null and stays null until its setter runs, so every getter can
     * return null.
     */
    private String real_name;
    private String cart_type;
    private String cart_no;
    private String volume;
    private String load;
    private String length;
    private String other_length;
    private String id_card;
    private String driver_license;
    private String driving_license;
    private String operation_certificate;
    private String person_cart_image;

    /**
     * Each flag defaults to false; because the field names start with is, bean tools see
     * properties such as editedRealName, not isEditedRealName.
     */
    private boolean isEditedRealName;
    private boolean isEditedCartType;
    private boolean isEditedCartNo;
    private boolean isEditedVolume;
    private boolean isEditedLoad;
    private boolean isEditedLength;
    private boolean isEditedOtherLength;


    public String getReal_name() {
        return real_name;
    }

    /**
     * Stores the reference as given, with no trimming, validation or null check, and leaves
     * isEditedRealName unchanged.
     */
    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getCart_type() {
        return cart_type;
    }

    public void setCart_type(String cart_type) {
        this.cart_type = cart_type;
    }

    public String getCart_no() {
        return cart_no;
    }

    public void setCart_no(String cart_no) {
        this.cart_no = cart_no;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getOther_length() {
        return other_length;
    }

    public void setOther_length(String other_length) {
        this.other_length = other_length;
    }

    /**
     * id_card and the four fields after it have no edit flag, so this class keeps no record of
     * changes to them.
     */
    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getDriver_license() {
        return driver_license;
    }

    public void setDriver_license(String driver_license) {
        this.driver_license = driver_license;
    }

    public String getDriving_license() {
        return driving_license;
    }

    public void setDriving_license(String driving_license) {
        this.driving_license = driving_license;
    }

    public String getOperation_certificate() {
        return operation_certificate;
    }

    public void setOperation_certificate(String operation_certificate) {
        this.operation_certificate = operation_certificate;
    }

    public String getPerson_cart_image() {
        return person_cart_image;
    }

    public void setPerson_cart_image(String person_cart_image) {
        this.person_cart_image = person_cart_image;
    }

    public boolean isEditedRealName() {
        return isEditedRealName;
    }

    /**
     * Only writes the flag: a caller might set it true after setReal_name, and it then reads true
     * until something sets it false.
     */
    public void setEditedRealName(boolean editedRealName) {
        isEditedRealName = editedRealName;
    }

    public boolean isEditedCartType() {
        return isEditedCartType;
    }

    public void setEditedCartType(boolean editedCartType) {
        isEditedCartType = editedCartType;
    }

    public boolean isEditedCartNo() {
        return isEditedCartNo;
    }

    public void setEditedCartNo(boolean editedCartNo) {
        isEditedCartNo = editedCartNo;
    }

    public boolean isEditedVolume() {
        return isEditedVolume;
    }

    public void setEditedVolume(boolean editedVolume) {
        isEditedVolume = editedVolume;
    }

    public boolean isEditedLoad() {
        return isEditedLoad;
    }

    public void setEditedLoad(boolean editedLoad) {
        isEditedLoad = editedLoad;
    }

    public boolean isEditedLength() {
        return isEditedLength;
    }

    public void setEditedLength(boolean editedLength) {
        isEditedLength = editedLength;
    }

    public boolean isEditedOtherLength() {
        return isEditedOtherLength;
    }

    /**
     * The class has no reset method, so clearing all seven flags after a save takes seven separate
     * setter calls.
     */
    public void setEditedOtherLength(boolean editedOtherLength) {
        isEditedOtherLength = editedOtherLength;
    }

}
