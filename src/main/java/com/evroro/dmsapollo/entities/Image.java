/*
 * Describes one image record with its name, path, type, session time, sync flag and optional
 * position, quantity, note and status, without any Gson annotations. Four constructors set
 * different subsets, and every field can also be changed through setters afterwards.
 */
package com.evroro.dmsapollo.entities;

public class Image {

    private String id;
    private String imageName;
    private String imagePath;
    private String type;
    private String sessionTime;
    /**
     * Sync state kept as a String rather than a boolean, so its values are whatever callers pass
     * in.
     */
    private String IsSync;
    /**
     * Primitive int, so it is 0 after every constructor except the one taking a position.
     */
    private int position;
    private String displayQty;
    private String note;
    private String status;


    /**
     * Parameters run id, type, imageName, imagePath, which differs from the field order, so
     * callers must pass the type second; this is the only constructor that sets displayQty, note
     * and status.
     */
    public Image(String id, String type, String imageName, String imagePath, String sessionTime,
                 String isSync, String displayQty, String note, String status) {
        this.id = id;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.sessionTime = sessionTime;
        this.type = type;
        IsSync = isSync;
        this.displayQty = displayQty;
        this.note = note;
        this.status = status;
    }

    /**
     * Sets the same core fields as the full constructor, leaving displayQty, note and status null
     * and position 0.
     */
    public Image(String id, String type, String imageName, String imagePath, String sessionTime,
                 String isSync) {
        this.id = id;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.sessionTime = sessionTime;
        this.type = type;
        IsSync = isSync;
    }

    /**
     * Omits id, which stays null until setId is called.
     */
    public Image(String type, String imageName, String imagePath, String sessionTime,
                 String isSync) {
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.sessionTime = sessionTime;
        this.type = type;
        IsSync = isSync;
    }

    /**
     * The only constructor that sets position; displayQty, note and status stay null.
     */
    public Image(String id, String type, String imageName, String imagePath, String sessionTime, String isSync, int position) {
        this.id = id;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.sessionTime = sessionTime;
        this.type = type;
        IsSync = isSync;
        this.position = position;

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIsSync() {
        return IsSync;
    }

    public void setIsSync(String isSync) {
        IsSync = isSync;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDisplayQty(String displayQty) {
        this.displayQty = displayQty;
    }

    public String getDisplayQty() {
        return displayQty;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
