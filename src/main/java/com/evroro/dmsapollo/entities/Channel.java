package com.evroro.dmsapollo.entities;

/**
 * A sales channel, filled by hand from the "Channels" JSON array or from the Channel table.
 */
public class Channel {

    /**
     * No SerializedName here: Gson would look for the keys code and descr, so the Channels array
     * is mapped by hand.
     */
    private String code;

    private String descr;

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

    /**
     * Returns the descr, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return descr;
    }
}
