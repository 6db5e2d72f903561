package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for vehicle types and expenses.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import static com.raltevan.stub.StubServer.M;
import static com.raltevan.stub.StubServer.env;
import static com.raltevan.stub.StubServer.obj;
import static com.raltevan.stub.StubServer.rows;

/** Vehicle types, expenses (stored per user). */
class ExpenseRoutes {

    static void register(StubServer s) {
        s.add(M + "getVehicleType", r -> env(true, "", s.list("vehicleTypes")));

        s.add(M + "addExpenseDetails", r -> {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            f.setLenient(false);
            try {
                f.parse(r.get("expense_date"));
                Double.parseDouble(r.get("kilometer"));
                Double.parseDouble(r.get("amount"));
            } catch (ParseException | NumberFormatException e) {
                return env(false, "Please fill all details..!", null);
            }
            JsonObject vehicle = s.find("vehicleTypes", "fld_vehicle_id", r.get("vehicle_type_id"));
            if (vehicle == null || r.get("remark").isEmpty()) return env(false, "Please fill all details..!", null);
            JsonArray expenses = s.list("expenses");
            expenses.add(obj("fld_expense_id", s.nextId(expenses, "fld_expense_id"), "user_id", r.userId(),
                    "fld_expense_date", r.get("expense_date"), "fld_vehicle_id", r.get("vehicle_type_id"),
                    "fld_vehicle_type", vehicle.get("fld_vehicle_type"), "fld_km", r.get("kilometer"),
                    "fld_amount", r.get("amount"), "fld_remark", r.get("remark"), "fld_status", "0"));
            return env(true, "Expense added successfully..!", null);
        });

        s.add(M + "getExpenses", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> all = rows(s.list("expenses"));
            Collections.reverse(all);
            for (JsonObject e : all) if (e.get("user_id").getAsString().equals(r.userId())) out.add(e);
            return out.isEmpty() ? env(false, "No Record Found..!", null) : env(true, "", obj("expenses", out));
        });
    }
}
