/*
 * Holds one customer for three sources. Gson fills the annotated fields from server JSON, code
 * that reads the Customer table uses the long constructors, and the new-customer form fills the
 * rest through setters. Fields without @SerializedName are still read and written by Gson, under
 * their Java names, for example "userRef" or "channelCode". All fields are Strings, doubles or
 * booleans, so the copy constructor gives a fully separate customer: changing the copy leaves the
 * original as it was.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A customer: read through Gson from the server, built from the Customer table, and sent by hand
 * as JSON when new.
 */
public class Customer {

    /**
     * Server keys are capitalised, so a lowercase "code" in the JSON would leave this field null.
     */
    @SerializedName("Code")
    private String code;

    @SerializedName("CustName")
    private String custName;

    @SerializedName("CustClassCode")
    private String custClassCode;

    @SerializedName("CustTypeCode")
    private String custTypeCode;

    @SerializedName("Addr1")
    private String addr1;

    @SerializedName("Addr2")
    private String addr2;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Fax")
    private String fax;

    @SerializedName("Email")
    private String email;

    @SerializedName("Status")
    private String status;

    @SerializedName("WardCode")
    private String wardCode;

    @SerializedName("NationCode")
    private String nationCode;

    @SerializedName("DistrictCode")
    private String districtCode;

    @SerializedName("ProvinceCode")
    private String provinceCode;

    @SerializedName("Street")
    private String street;

    @SerializedName("Village")
    private String village;

    /**
     * A primitive, so a missing "Lat" or a customer built with the four-string constructor reads
     * as 0.0, not null.
     */
    @SerializedName("Lat")
    private double lat;

    /**
     * Same as lat: an absent value is 0.0.
     */
    @SerializedName("Lng")
    private double lng;

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("Salesman")
    private String salesman;

    /**
     * The channel as stored in the Customer table.
     */
    @SerializedName("Channel")
    private String channel;

    @SerializedName("SiteCode")
    private String siteCode;

    /**
     * From here on the fields carry no annotation; upload JSON built from them uses these field
     * names as keys.
     */
    private String userRef;

    /**
     * The street as sent on upload; the form uses street.
     */
    private String address;

    private String note;

    /**
     * The channel code picked in the new-customer form.
     */
    private String channelCode;

    /**
     * The customer group description.
     */
    private String description;

    /**
     * Separate from provinceCode, districtCode and wardCode; setting one does not update the
     * other.
     */
    private String province;

    private String district;

    private String ward;

    private String addr3;

    private String addr4;

    /**
     * "true" once the new customer has been uploaded.
     */
    private String isSync;

    /**
     * The route of the customer.
     */
    private String type;

    /**
     * "DO", "VANG" or "XANH".
     */
    private String color;

    /**
     * "1" shows the name in bold.
     */
    private String flag;

    private String addressDelivery;

    /**
     * Only the constructor that takes a status fills this; the other constructors leave it null.
     */
    private String visitDate;

    /**
     * Whether the customer is on today's route.
     */
    private boolean route;

    /**
     * Whether check-in is shown for the customer.
     */
    private boolean visible;

    /**
     * Fields start as null, 0.0 and false until Gson or the setters fill them.
     */
    public Customer() {
    }

    /**
     * Copies all 40 fields one by one, so a new field must be added here too or copies will drop
     * it.
     */
    public Customer(Customer other) {
        this.code = other.code;
        this.custName = other.custName;
        this.custClassCode = other.custClassCode;
        this.custTypeCode = other.custTypeCode;
        this.addr1 = other.addr1;
        this.addr2 = other.addr2;
        this.phone = other.phone;
        this.fax = other.fax;
        this.email = other.email;
        this.status = other.status;
        this.wardCode = other.wardCode;
        this.nationCode = other.nationCode;
        this.districtCode = other.districtCode;
        this.provinceCode = other.provinceCode;
        this.street = other.street;
        this.village = other.village;
        this.lat = other.lat;
        this.lng = other.lng;
        this.cpnyCode = other.cpnyCode;
        this.salesman = other.salesman;
        this.channel = other.channel;
        this.siteCode = other.siteCode;
        this.userRef = other.userRef;
        this.address = other.address;
        this.note = other.note;
        this.channelCode = other.channelCode;
        this.description = other.description;
        this.province = other.province;
        this.district = other.district;
        this.ward = other.ward;
        this.addr3 = other.addr3;
        this.addr4 = other.addr4;
        this.isSync = other.isSync;
        this.type = other.type;
        this.color = other.color;
        this.flag = other.flag;
        this.addressDelivery = other.addressDelivery;
        this.visitDate = other.visitDate;
        this.route = other.route;
        this.visible = other.visible;
    }

    /**
     * Only these four fields are set: the rest stay null, lat and lng are 0.0, and route and
     * visible are false.
     */
    public Customer(String code, String custName, String addr1, String addr2) {
        this.code = code;
        this.custName = custName;
        this.addr1 = addr1;
        this.addr2 = addr2;
    }

    /**
     * The route argument is stored in type, not in the boolean route field, which stays false.
     * This variant sets color but leaves status and visitDate null.
     */
    public Customer(String code, String custName, String addr1, String addr2, double lat, double lng, String cpnyCode, String addressDelivery, String route, String custClassCode, String description, String siteCode, String provinceCode, String channel, String color, String flag) {
        this.code = code;
        this.custName = custName;
        this.addr1 = addr1;
        this.addr2 = addr2;
        this.lat = lat;
        this.lng = lng;
        this.cpnyCode = cpnyCode;
        this.addressDelivery = addressDelivery;
        this.type = route;
        this.custClassCode = custClassCode;
        this.description = description;
        this.siteCode = siteCode;
        this.provinceCode = provinceCode;
        this.channel = channel;
        this.color = color;
        this.flag = flag;
    }

    /**
     * Differs from the previous constructor by taking status and visitDate instead of color, so
     * color stays null here. As there, the route argument goes into type.
     */
    public Customer(String code, String custName, String addr1, String addr2, String status, double lat, double lng, String cpnyCode, String addressDelivery, String route, String custClassCode, String description, String siteCode, String provinceCode, String channel, String visitDate, String flag) {
        this.code = code;
        this.custName = custName;
        this.addr1 = addr1;
        this.addr2 = addr2;
        this.status = status;
        this.lat = lat;
        this.lng = lng;
        this.cpnyCode = cpnyCode;
        this.addressDelivery = addressDelivery;
        this.type = route;
        this.custClassCode = custClassCode;
        this.description = description;
        this.siteCode = siteCode;
        this.provinceCode = provinceCode;
        this.channel = channel;
        this.visitDate = visitDate;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustClassCode() {
        return custClassCode;
    }

    public void setCustClassCode(String custClassCode) {
        this.custClassCode = custClassCode;
    }

    public String getCustTypeCode() {
        return custTypeCode;
    }

    public void setCustTypeCode(String custTypeCode) {
        this.custTypeCode = custTypeCode;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Has no setter, so only Gson, the long constructors and the copy constructor ever fill it.
     */
    public String getSiteCode() {
        return siteCode;
    }

    public String getUserRef() {
        return userRef;
    }

    public void setUserRef(String userRef) {
        this.userRef = userRef;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getAddr3() {
        return addr3;
    }

    public void setAddr3(String addr3) {
        this.addr3 = addr3;
    }

    public String getAddr4() {
        return addr4;
    }

    public void setAddr4(String addr4) {
        this.addr4 = addr4;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    /**
     * Read-only like color and flag: filled only by the constructors and Gson, or copied from
     * another customer.
     */
    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * The boolean flag set through setIsRoute, not the route string held in type.
     */
    public boolean isRoute() {
        return route;
    }

    /**
     * Named setIsRoute rather than setRoute; isRoute reads the same field.
     */
    public void setIsRoute(boolean route) {
        this.route = route;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Never set by any constructor except the copy, so a fresh customer starts with visible false.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
