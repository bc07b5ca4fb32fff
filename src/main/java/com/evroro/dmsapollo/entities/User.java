package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in salesman, read by Gson from the answer of the token request and kept as JSON in the
 * preferences. The password is not part of that answer: SettingsMy sets it at login.
 */
public class User {

    /**
     * Null when the token answer carries no access_token.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("UserCode")
    private String userCode;

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("CpnyName")
    private String cpnyName;

    /**
     * The salesman's own customer, used for van-sale orders.
     */
    @SerializedName("CustomerCode")
    private String customerCode;

    @SerializedName("SiteCode")
    private String siteCode;

    @SerializedName("CityCode")
    private String cityCode;

    @SerializedName("ProjectType")
    private String projectType;

    private String password;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCpnyName() {
        return cpnyName;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProjectType() {
        return projectType;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only field set after reading, so it must be set before the user is written back to JSON
     * if it is to be kept.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
