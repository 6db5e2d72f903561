package com.raltevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A farmer as getFarmerDetails lists it; travels in a Bundle under "list".
 */
public class FarmerDetails implements Parcelable {
    private String farmer_id;
    private String fld_farmer_name;

    protected FarmerDetails(Parcel in) {
        farmer_id = in.readString();
        fld_farmer_name = in.readString();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(farmer_id);
        dest.writeString(fld_farmer_name);
    }

    public String getFarmerId() {
        return farmer_id;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }
}
