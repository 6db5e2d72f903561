/*
 * Holds the expense rows of one reply. Each nested Expense is read-only, and every value, amount
 * and km included, stays the string received, so callers must parse numbers themselves.
 */
package com.raltevan.model;

import java.util.ArrayList;

/**
 * Result of getExpenses: the user's expense rows.
 */
public class Expenses {
    private ArrayList<Expense> expenses;

    public ArrayList<Expense> getExpenses() {
        return expenses;
    }

    /**
     * Has no constructor or setters, so its fields can only be filled by reflective
     * deserialization.
     */
    public static class Expense {
        private String fld_expense_date;
        private String fld_vehicle_type;
        private String fld_km;
        private String fld_amount;
        private String fld_remark;
        private String fld_status;

        public String getFld_expense_date() {
            return fld_expense_date;
        }

        public String getFld_vehicle_type() {
            return fld_vehicle_type;
        }

        public String getFld_km() {
            return fld_km;
        }

        public String getFld_amount() {
            return fld_amount;
        }

        public String getFld_remark() {
            return fld_remark;
        }

        public String getFld_status() {
            return fld_status;
        }
    }
}
