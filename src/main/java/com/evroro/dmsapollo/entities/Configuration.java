/*
 * Carries one configuration record from JSON as a generic holder. A module and a code identify it,
 * and its value is spread over typed slots for two date-times, an integer, a boolean-like flag and
 * free text. The single constructor sets every field at once, and the setters change them one at a
 * time.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Configuration {

    @SerializedName("ID")
    private long ID;

    @SerializedName("Module")
    private String module;

    @SerializedName("Code")
    private String code;

    @SerializedName("Descr")
    private String descr;

    @SerializedName("VarDateTime1")
    private String varDateTime1;

    @SerializedName("VarDateTime2")
    private String varDateTime2;

    /**
     * varInt is a primitive int, so a missing or null "VarInt" key reads as 0, which cannot be
     * told apart from a real zero.
     */
    @SerializedName("VarInt")
    private int varInt;

    /**
     * The boolean slot is a String, not a boolean, so callers compare its text rather than test it
     * directly. The same holds for the two date-time slots, which are never parsed here.
     */
    @SerializedName("VarBoolean")
    private String varBoolean;

    @SerializedName("VarText")
    private String varText;

    public Configuration(long ID, String module, String code, String descr, String varDateTime1, String varDateTime2, int varInt, String varBoolean, String varText) {
        this.ID = ID;
        this.module = module;
        this.code = code;
        this.descr = descr;
        this.varDateTime1 = varDateTime1;
        this.varDateTime2 = varDateTime2;
        this.varInt = varInt;
        this.varBoolean = varBoolean;
        this.varText = varText;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getVarDateTime1() {
        return varDateTime1;
    }

    public void setVarDateTime1(String varDateTime1) {
        this.varDateTime1 = varDateTime1;
    }

    public String getVarDateTime2() {
        return varDateTime2;
    }

    public void setVarDateTime2(String varDateTime2) {
        this.varDateTime2 = varDateTime2;
    }

    public int getVarInt() {
        return varInt;
    }

    public void setVarInt(int varInt) {
        this.varInt = varInt;
    }

    public String getVarBoolean() {
        return varBoolean;
    }

    public void setVarBoolean(String varBoolean) {
        this.varBoolean = varBoolean;
    }

    public String getVarText() {
        return varText;
    }

    public void setVarText(String varText) {
        this.varText = varText;
    }
}
