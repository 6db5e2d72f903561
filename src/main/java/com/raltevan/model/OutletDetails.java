/*
 * Carries a dealer (outlet) record of 27 string fields through a Parcel so it can be stored in a
 * Bundle. The Parcel constructor and writeToParcel handle the fields in one shared order, and the
 * getters return them unchanged under camel-case names. There are no setters or public
 * constructor, so values come only from a Parcel or from reflective parsing. Coordinates, radius,
 * distance, turnover and year are strings as well and must be parsed before any arithmetic.
 */
package com.raltevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dealer (outlet) as getNearByOutlets lists it; travels in a Bundle under "list".
 */
public class OutletDetails implements Parcelable {
    /**
     * Every field is a String; null values survive the parcel round trip because writeString and
     * readString both accept null.
     */
    private String fld_outlet_id;
    private String fld_outlet_name;
    private String fld_outlet_person;
    private String fld_outletper_mobile;
    private String fld_outlet_mobile;
    private String fld_outletper_email;
    private String fld_gst_no;
    private String fld_outlet_address;
    private String fld_outlet_state;
    private String fld_outlet_district;
    private String fld_outlet_taluka;
    private String fld_outlet_city;
    private String fld_remark;
    /**
     * Latitude and longitude are strings; parse them, for example with Double.parseDouble, before
     * any distance calculation.
     */
    private String fld_latitude;
    private String fld_longitude;
    private String fld_dist_name;
    private String fld_name;
    private String fld_dob;
    private String fld_anniversary_date;
    private String fld_company_details;
    private String fld_turn_over;
    private String fld_established_year;
    private String fld_firm_type;
    private String fld_accountant_name;
    private String fld_accountant_email;
    /**
     * definedRadius and outletDistance use camel case, unlike the other fields; their getters keep
     * those names.
     */
    private String definedRadius;
    private String outletDistance;

    /**
     * Must read in the same order writeToParcel writes; a new field has to go in at the same
     * position in both methods, or every later field receives the wrong value.
     */
    protected OutletDetails(Parcel in) {
        fld_outlet_id = in.readString();
        fld_outlet_name = in.readString();
        fld_outlet_person = in.readString();
        fld_outletper_mobile = in.readString();
        fld_outlet_mobile = in.readString();
        fld_outletper_email = in.readString();
        fld_gst_no = in.readString();
        fld_outlet_address = in.readString();
        fld_outlet_state = in.readString();
        fld_outlet_district = in.readString();
        fld_outlet_taluka = in.readString();
        fld_outlet_city = in.readString();
        fld_remark = in.readString();
        fld_latitude = in.readString();
        fld_longitude = in.readString();
        fld_dist_name = in.readString();
        fld_name = in.readString();
        fld_dob = in.readString();
        fld_anniversary_date = in.readString();
        fld_company_details = in.readString();
        fld_turn_over = in.readString();
        fld_established_year = in.readString();
        fld_firm_type = in.readString();
        fld_accountant_name = in.readString();
        fld_accountant_email = in.readString();
        definedRadius = in.readString();
        outletDistance = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild outlets, and typed arrays of them, from a Bundle.
     */
    public static final Creator<OutletDetails> CREATOR = new Creator<OutletDetails>() {
        @Override
        public OutletDetails createFromParcel(Parcel in) {
            return new OutletDetails(in);
        }

        @Override
        public OutletDetails[] newArray(int size) {
            return new OutletDetails[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; every field is written as a plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fld_outlet_id);
        dest.writeString(fld_outlet_name);
        dest.writeString(fld_outlet_person);
        dest.writeString(fld_outletper_mobile);
        dest.writeString(fld_outlet_mobile);
        dest.writeString(fld_outletper_email);
        dest.writeString(fld_gst_no);
        dest.writeString(fld_outlet_address);
        dest.writeString(fld_outlet_state);
        dest.writeString(fld_outlet_district);
        dest.writeString(fld_outlet_taluka);
        dest.writeString(fld_outlet_city);
        dest.writeString(fld_remark);
        dest.writeString(fld_latitude);
        dest.writeString(fld_longitude);
        dest.writeString(fld_dist_name);
        dest.writeString(fld_name);
        dest.writeString(fld_dob);
        dest.writeString(fld_anniversary_date);
        dest.writeString(fld_company_details);
        dest.writeString(fld_turn_over);
        dest.writeString(fld_established_year);
        dest.writeString(fld_firm_type);
        dest.writeString(fld_accountant_name);
        dest.writeString(fld_accountant_email);
        dest.writeString(definedRadius);
        dest.writeString(outletDistance);
    }

    /**
     * Getters only rename the fields to camel case and perform no conversion.
     */
    public String getFldOutletId() {
        return fld_outlet_id;
    }

    public String getFldOutletName() {
        return fld_outlet_name;
    }

    public String getFldOutletPerson() {
        return fld_outlet_person;
    }

    public String getFldOutletperMobile() {
        return fld_outletper_mobile;
    }

    public String getFldOutletMobile() {
        return fld_outlet_mobile;
    }

    public String getFldOutletperEmail() {
        return fld_outletper_email;
    }

    public String getFldGstNo() {
        return fld_gst_no;
    }

    public String getFldOutletAddress() {
        return fld_outlet_address;
    }

    public String getFldOutletState() {
        return fld_outlet_state;
    }

    public String getFldOutletDistrict() {
        return fld_outlet_district;
    }

    public String getFldOutletTaluka() {
        return fld_outlet_taluka;
    }

    public String getFldOutletCity() {
        return fld_outlet_city;
    }

    public String getFldRemark() {
        return fld_remark;
    }

    public String getFldLatitude() {
        return fld_latitude;
    }

    public String getFldLongitude() {
        return fld_longitude;
    }

    public String getFldDistName() {
        return fld_dist_name;
    }

    public String getFldName() {
        return fld_name;
    }

    public String getFldDob() {
        return fld_dob;
    }

    public String getFldAnniversaryDate() {
        return fld_anniversary_date;
    }

    public String getFldCompanyDetails() {
        return fld_company_details;
    }

    public String getFldTurnOver() {
        return fld_turn_over;
    }

    public String getFldEstablishedYear() {
        return fld_established_year;
    }

    public String getFldFirmType() {
        return fld_firm_type;
    }

    public String getFldAccountantName() {
        return fld_accountant_name;
    }

    public String getFldAccountantEmail() {
        return fld_accountant_email;
    }

    /**
     * Returned exactly as received; no unit is attached here.
     */
    public String getDefinedRadius() {
        return definedRadius;
    }

    public String getOutletDistance() {
        return outletDistance;
    }
}
