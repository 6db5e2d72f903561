package com.raltevan.model;

/**
 * A dealer the user may order for (getTalukaWiseOutletForOrder); the spinner shows the name.
 */
public class DealerName {
    private String fld_outlet_id;
    private String fld_outlet_name;

    public DealerName(String fld_outlet_id, String fld_outlet_name) {
        this.fld_outlet_id = fld_outlet_id;
        this.fld_outlet_name = fld_outlet_name;
    }

    public String getFld_outlet_id() {
        return fld_outlet_id;
    }

    @Override
    public String toString() {
        return fld_outlet_name;
    }
}
