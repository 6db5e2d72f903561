/*
 * Mutable notification record with setters for every field; the id can be set but has no getter.
 * The date and time are kept as two separate strings, and no format is checked.
 */
package com.raltevan.model;

public class Notifications {
    private String fld_notification_id;
    private String fld_title;
    private String fld_message;
    /**
     * Date and time are stored apart, so a caller that needs them combined must join them itself.
     */
    private String notificationDate;
    private String notificationTime;

    /**
     * The id is write-only here; nothing in this class reads it back.
     */
    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public String getFld_title() {
        return fld_title;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    public String getFld_message() {
        return fld_message;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
