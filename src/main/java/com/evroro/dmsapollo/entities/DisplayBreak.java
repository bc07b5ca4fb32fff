/*
 * Pairs a display break code with its description plus a String selection flag, with no Gson
 * annotations.
 */
package com.evroro.dmsapollo.entities;

public class DisplayBreak {
    private String DisplayBreakCode;
    private String Descr;
    /**
     * Not set by the constructor, so it stays null until setSelected is called.
     */
    private String Selected;

    public DisplayBreak(String DisplayBreakCode, String Descr) {
        this.Descr = Descr;
        this.DisplayBreakCode = DisplayBreakCode;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }

    public void setDisplayBreakCode(String displayBreakCode) {
        DisplayBreakCode = displayBreakCode;
    }

    public String getDescr() {
        return Descr;
    }

    public String getDisplayBreakCode() {
        return DisplayBreakCode;
    }

    public String getSelected() {
        return Selected;
    }

    public void setSelected(String selected) {
        Selected = selected;
    }
    /**
     * Returns only the description, so anything showing this object as text shows Descr, or null
     * if Descr is null.
     */
    @Override
    public String toString(){
        return Descr;
    }
}
