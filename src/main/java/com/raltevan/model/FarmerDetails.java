/*
 * Carries a farmer record, with every field a string, through a Parcel so it can be stored in a
 * Bundle. The Parcel constructor and writeToParcel handle the same eight fields in the same order.
 * There is no public constructor, so instances come only from a Parcel or from reflective parsing.
 */
package com.raltevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A farmer as getFarmerDetails lists it (state, district, taluka are ids); travels in a Bundle under "list".
 */
public class FarmerDetails implements Parcelable {
    private String farmer_id;
    private String fld_farmer_name;
    private String fld_farmer_mobile;
    private String fld_farmer_address;
    private String fld_farmer_state;
    private String fld_farmer_district;
    private String fld_farmer_taluka;
    private String fld_remark;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one without the other shifts every later value.
     */
    protected FarmerDetails(Parcel in) {
        farmer_id = in.readString();
        fld_farmer_name = in.readString();
        fld_farmer_mobile = in.readString();
        fld_farmer_address = in.readString();
        fld_farmer_state = in.readString();
        fld_farmer_district = in.readString();
        fld_farmer_taluka = in.readString();
        fld_remark = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and typed arrays when a Bundle is
     * unmarshalled.
     */
    public static final Creator<FarmerDetails> CREATOR = new Creator<FarmerDetails>() {
        @Override
        public FarmerDetails createFromParcel(Parcel in) {
            return new FarmerDetails(in);
        }

        @Override
        public FarmerDetails[] newArray(int size) {
            return new FarmerDetails[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString and writeString carry null too, so missing fields stay null after the round
        // trip.
        dest.writeString(farmer_id);
        dest.writeString(fld_farmer_name);
        dest.writeString(fld_farmer_mobile);
        dest.writeString(fld_farmer_address);
        dest.writeString(fld_farmer_state);
        dest.writeString(fld_farmer_district);
        dest.writeString(fld_farmer_taluka);
        dest.writeString(fld_remark);
    }

    /**
     * The getter name differs from the field name farmer_id; it returns the same value.
     */
    public String getFarmerId() {
        return farmer_id;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_farmer_mobile() {
        return fld_farmer_mobile;
    }

    public String getFld_farmer_address() {
        return fld_farmer_address;
    }

    public String getFld_farmer_state() {
        return fld_farmer_state;
    }

    public String getFld_farmer_district() {
        return fld_farmer_district;
    }

    public String getFld_farmer_taluka() {
        return fld_farmer_taluka;
    }

    public String getFld_remark() {
        return fld_remark;
    }
}
