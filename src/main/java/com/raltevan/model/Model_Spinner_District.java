/*
 * Spinner item for a district that carries its talukas, so a dependent taluka spinner can be
 * filled from getTalukaList. ArrayAdapter displays toString, which is the name.
 */
package com.raltevan.model;

import java.util.ArrayList;

public class Model_Spinner_District {
    private String district_id;
    private String district_name;
    private ArrayList<Model_Spinner_Taluka> talukaList;

    public Model_Spinner_District(String district_id, String district_name, ArrayList<Model_Spinner_Taluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        // The taluka list is stored by reference, not copied.
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public ArrayList<Model_Spinner_Taluka> getTalukaList() {
        return talukaList;
    }

    @Override
    public String toString() {
        return district_name;
    }
}
