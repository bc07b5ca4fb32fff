package com.evroro.dmsapollo.entities;

/**
 * One product of a customer's sales history: code, name, quantity and unit.
 */
public class HistorySale {

    private String code;

    private String name;

    private int qty;

    private String unit;

    /**
     * There are no setters, so the values cannot change after construction. qty is an int, so
     * partial units cannot be held.
     */
    public HistorySale(String code, String name, int qty, String unit) {
        this.code = code;
        this.name = name;
        this.qty = qty;
        this.unit = unit;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }
}
