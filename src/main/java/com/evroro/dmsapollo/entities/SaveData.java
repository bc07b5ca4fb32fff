/*
 * Keeps a set of session values as public strings, each reachable both directly and through a
 * getter and setter that touch the same field. Every field starts as an empty string, so a fresh
 * instance returns "" rather than null until something assigns it; a setter given null does store
 * null.
 */
package com.evroro.dmsapollo.entities;

/**
 * Suppresses the compiler and IDE warnings for members that no code in this class uses.
 */
@SuppressWarnings( "unused" )
public class SaveData {
    public String lastActivity="";
    public String sessionNbr="";
    /**
     * Spelled cuscode with a lower-case c after the first letter; the getter and setter keep that
     * spelling, and any JSON mapping by field name would use it too.
     */
    public String cuscode="";
    public String cpnyCode="";
    public String projectCode="";
    public String projectType="";
    public String name="";
    public String custClassCode="";

    public String getCustClassCode() {
        return custClassCode;
    }

    public void setCustClassCode(String custClassCode) {
        this.custClassCode = custClassCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getSessionNbr() {
        return sessionNbr;
    }

    public void setSessionNbr(String sessionNbr) {
        this.sessionNbr = sessionNbr;
    }

    public String getCuscode() {
        return cuscode;
    }

    public void setCuscode(String cuscode) {
        this.cuscode = cuscode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
}
