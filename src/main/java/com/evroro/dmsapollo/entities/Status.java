package com.evroro.dmsapollo.entities;

/**
 * An item of the customer status filter.
 */
public class Status {

    private String code;

    private String descr;

    /**
     * Built in code; code stays with the caller and descr is what the list shows.
     */
    public Status(String code, String descr) {
        this.code = code;
        this.descr = descr;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the descr, the text an ArrayAdapter shows for this item.
     */
    @Override
    public String toString() {
        return descr;
    }
}
