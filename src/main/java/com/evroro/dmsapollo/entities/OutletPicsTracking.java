/*
 * Holds one outlet photo record: who captured it, for which customer and visit, the shot type,
 * image name, capture time, note, close flag and reason code. Gson maps it to JSON keys that
 * differ from several of the field names, so the annotations, not the fields, fix the wire format.
 * The only constructor takes ten values. The project fields and the unsuccess flag are filled
 * later, through setters or by Gson.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class OutletPicsTracking {
    @SerializedName("ProjectCode")
    private String projectCode;
    @SerializedName("ProjectType")
    private String projectType;
    @SerializedName("Unsuccess")
    private String unSuccess;
    @SerializedName("CpnyCode")
    private String cpnyCode;
    /**
     * userCode is serialized as SalesmanCode, custCode as CustomerCode, typeOfShootID as
     * TypeOfShoot, ImageName as Image and sessionTime as CaptureTime. Renaming these fields does
     * not change the JSON, but changing the annotations does.
     */
    @SerializedName("SalesmanCode")
    private String userCode;
    @SerializedName("CustomerCode")
    private String custCode;
    @SerializedName("VisitDate")
    private String visitDate;
    @SerializedName("TypeOfShoot")
    private String typeOfShootID;
    @SerializedName("Image")
    private String ImageName;
    @SerializedName("CaptureTime")
    private String sessionTime;
    @SerializedName("Note")
    private String note;
    /**
     * id has no SerializedName annotation, so Gson uses the field name id as its key.
     */
    private String id;

    @SerializedName("IsClose")
    private String isClose;

    public String getIsClose() {
        return isClose;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * reasonCode is declared after its accessors, which Java allows. It is serialized under
     * ReasonCode like the other annotated fields.
     */
    @SerializedName("ReasonCode")
    private String reasonCode;


    /**
     * Arguments run cpnyCode, userCode, custCode, visitDate, typeOfShootID, imageName,
     * sessionTime, note, isClose, reasonCode, all strings, so mistakes in their order still
     * compile. projectCode, projectType and unSuccess are not parameters and stay null until they
     * are set.
     */
    public OutletPicsTracking(String cpnyCode, String userCode, String custCode, String visitDate, String typeOfShootID, String imageName, String sessionTime, String note, String isClose, String reasonCode) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.visitDate = visitDate;
        this.typeOfShootID = typeOfShootID;
        ImageName = imageName;
        this.sessionTime = sessionTime;
        this.note = note;
        this.id = id;
        this.isClose = isClose;
        this.reasonCode = reasonCode;

    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getUnSuccess() {
        return unSuccess;
    }

    public void setUnSuccess(String unSuccess) {
        this.unSuccess = unSuccess;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getTypeOfShootID() {
        return typeOfShootID;
    }

    public void setTypeOfShootID(String typeOfShootID) {
        this.typeOfShootID = typeOfShootID;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
