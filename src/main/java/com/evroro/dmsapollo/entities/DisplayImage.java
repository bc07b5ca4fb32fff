/*
 * Holds a display's code and description, with an optional position, break code and list of
 * DisplayBreak choices. Three constructors fill growing subsets of the fields, and toString
 * returns the description so the object renders as its text.
 */
package com.evroro.dmsapollo.entities;

import java.util.List;

public class DisplayImage {
    private String displayCode;
    private String descr;
    private String displayPosition;
    private String displayBreakCode;
    private List<DisplayBreak> lstDisplayBreak;

    public DisplayImage(String displayCode, String descr, String displayPosition) {
        this.displayCode = displayCode;
        this.descr = descr;
        this.displayPosition = displayPosition;
    }

    /**
     * Leaves displayPosition, displayBreakCode and lstDisplayBreak null, so callers must check
     * them before use.
     */
    public DisplayImage(String displayCode, String descr) {
        this.displayCode = displayCode;
        this.descr = descr;
    }

    /**
     * Stores the given list reference itself, not a copy, so later changes to that list are seen
     * through getLstDisplayBreak.
     */
    public DisplayImage(String displayCode, String descr, String displayPosition, String displayBreakCode, List<DisplayBreak> lstDisplayBreak) {
        this.displayCode = displayCode;
        this.descr = descr;
        this.displayPosition = displayPosition;
        this.displayBreakCode = displayBreakCode;
        this.lstDisplayBreak = lstDisplayBreak;
    }

    public String getDisplayBreakCode() {
        return displayBreakCode;
    }

    public void setDisplayBreakCode(String displayBreakCode) {
        this.displayBreakCode = displayBreakCode;
    }

    public void setLstDisplayBreak(List<DisplayBreak> lstDisplayBreak) {
        this.lstDisplayBreak = lstDisplayBreak;
    }

    public List<DisplayBreak> getLstDisplayBreak() {
        return lstDisplayBreak;
    }

    public String getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(String displayPosition) {
        this.displayPosition = displayPosition;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * Returns descr, which is null when the object was built with a null description.
     */
    @Override
    public String toString() {
        return descr;
    }
}
