/*
 * Read-only leave request: from and to dates, remark and status, all strings as received; with
 * getters only, values come from reflective parsing.
 */
package com.raltevan.model;

public class Leave {
    private String fld_from_date;
    private String fld_to_date;
    private String fld_remark;
    private String fld_status;

    public String getFld_from_date() {
        return fld_from_date;
    }

    public String getFld_to_date() {
        return fld_to_date;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_status() {
        return fld_status;
    }
}
