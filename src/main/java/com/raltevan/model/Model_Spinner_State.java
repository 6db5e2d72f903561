/*
 * Spinner item pairing a state id with its name; ArrayAdapter shows toString, while getState_id
 * supplies the value to send.
 */
package com.raltevan.model;

public class Model_Spinner_State {
    private String state_id;
    private String state_name;

    public Model_Spinner_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
