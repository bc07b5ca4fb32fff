/*
 * Holds one address lookup entry: a code and its description, plus optional nation, province and
 * district codes. Gson fills it from JSON through the annotated keys, or callers build it with the
 * constructors. toString returns Descr, so widgets that show items by their toString, such as an
 * ArrayAdapter, display the description.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class AddressCode {
    @SerializedName("Code")
    public String Code;
    @SerializedName("Descr")
    public String Descr;
    @SerializedName("NationCode")
    public String nationCode;
    @SerializedName("ProvinceCode")
    public String provinceCode;
    @SerializedName("DistrictCode")
    public String districtCode;

    /**
     * Leaves every field null until setters or Gson fill them in.
     */
    public AddressCode()
    {

    }
    public AddressCode(String Code, String Descr,String NationCode ) {
        this.Code = Code;
        this.Descr = Descr;
    }

    /**
     * Sets all five fields. The four-argument form below leaves districtCode null.
     */
    public AddressCode(String Code, String Descr,String NationCode, String ProvinceCode, String DistrictCode) {
        this.Code = Code;
        this.Descr = Descr;
        this.nationCode = NationCode;
        this.provinceCode = ProvinceCode;
        this.districtCode = DistrictCode;
    }
    public AddressCode(String Code, String Descr,String NationCode, String ProvinceCode ) {
       this.Code = Code;
       this.Descr = Descr;
       this.nationCode = NationCode;
       this.provinceCode = ProvinceCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getNationCode() {

        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String Descr) {
        this.Descr = Descr;
    }

    /**
     * Returns null when Descr was never set.
     */
    @Override
    public String toString() {
        return Descr;
    }
}
