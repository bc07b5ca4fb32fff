/*
 * Holds one record that links a display code and company code to a salesman with a budget. Gson
 * parses it from the JSON keys Budget, CpnyCode, DisplayCode and Salesman, and keeps each value as
 * a string behind plain getters and setters.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class OM_DisplaySalesman {
    /**
     * Budget is stored as text, so callers must parse it before doing any arithmetic.
     */
    @SerializedName("Budget")
    private String Budget;
    @SerializedName("CpnyCode")
    private String CpnyCode;
    @SerializedName("DisplayCode")
    private String DisplayCode;
    @SerializedName("Salesman")
    private String Salesman;

    public String getBudget() {
        return Budget;
    }

    public String getCpnyCode() {
        return CpnyCode;
    }

    public String getDisplayCode() {
        return DisplayCode;
    }

    public String getSalesman() {
        return Salesman;
    }

    public void setBudget(String budget) {
        Budget = budget;
    }

    public void setCpnyCode(String cpnyCode) {
        CpnyCode = cpnyCode;
    }

    public void setDisplayCode(String displayCode) {
        DisplayCode = displayCode;
    }

    public void setSalesman(String salesman) {
        Salesman = salesman;
    }
}
