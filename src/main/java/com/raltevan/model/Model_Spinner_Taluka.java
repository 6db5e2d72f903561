/*
 * Spinner item pairing a taluka id with its name; ArrayAdapter shows toString, while getTaluka_id
 * supplies the value to send.
 */
package com.raltevan.model;

public class Model_Spinner_Taluka {
    private String taluka_id;
    private String taluka_name;

    public Model_Spinner_Taluka(String taluka_id, String taluka_name) {
        this.taluka_id = taluka_id;
        this.taluka_name = taluka_name;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    @Override
    public String toString() {
        return taluka_name;
    }
}
