/*
 * Pairs a vehicle id with its type text; getFld_vehicle_id gives the id while toString yields only
 * the type.
 */
package com.raltevan.model;

public class Vehicle {
    private String fld_vehicle_id;
    private String fld_vehicle_type;

    public Vehicle(String fld_vehicle_id, String fld_vehicle_type) {
        this.fld_vehicle_id = fld_vehicle_id;
        this.fld_vehicle_type = fld_vehicle_type;
    }

    public String getFld_vehicle_id() {
        return fld_vehicle_id;
    }

    /** The vehicle spinner shows this text. */
    @Override
    public String toString() {
        return fld_vehicle_type;
    }
}
