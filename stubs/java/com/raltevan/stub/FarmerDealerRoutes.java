package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for farmer registration and dealer remarks.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.raltevan.stub.StubServer.M;
import static com.raltevan.stub.StubServer.obj;
import static com.raltevan.stub.StubServer.rows;

/** Farmer registration (add, edit) and dealer remarks (list, add). */
class FarmerDealerRoutes {
    /** Farmer form field -> stored farmer key. */
    static final String[][] FARMER = {{"farmer_name", "fld_farmer_name"}, {"mobile_no", "fld_farmer_mobile"},
            {"address", "fld_farmer_address"}, {"state", "fld_farmer_state"}, {"district", "fld_farmer_district"},
            {"taluka", "fld_farmer_taluka"}, {"remark", "fld_remark"}};

    static void register(StubServer s) {
        s.addVolley(M + "add_farmer", r -> {
            if (r.get("farmer_name").isEmpty()) return obj("status", "error");
            if (mobileTaken(s, r.get("mobile_no"), "")) return obj("status", "already_exists_farmer");
            JsonArray farmers = s.list("farmers");
            JsonObject f = obj("farmer_id", s.nextId(farmers, "farmer_id"), "added_by", r.userId(),
                    "fld_latitude", FieldRoutes.coord(r.get("latitude")), "fld_longitude", FieldRoutes.coord(r.get("longitude")));
            for (String[] k : FARMER) f.addProperty(k[1], r.get(k[0]));
            farmers.add(f);
            return obj("status", "success");
        });
        s.addVolley(M + "update_farmer", r -> {
            JsonObject f = s.find("farmers", "farmer_id", r.get("farmer_id"));
            if (f == null || r.get("farmer_name").isEmpty() || mobileTaken(s, r.get("mobile_no"), r.get("farmer_id")))
                return obj("status", "error");
            for (String[] k : FARMER) f.addProperty(k[1], r.get(k[0]));
            return obj("status", "success");
        });

        s.addVolley(M + "dealer_remark_list", r -> {
            JsonObject dealer = s.find("dealers", "fld_outlet_id", r.get("outlet_id"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : rows(s.list("dealerRemarks")))
                if (dealer != null && m.get("outlet_id").getAsString().equals(r.get("outlet_id"))) {
                    JsonObject row = m.deepCopy();
                    row.add("fld_outlet_name", dealer.get("fld_outlet_name"));
                    mine.add(0, row);
                }
            if (mine.isEmpty()) return obj("status", "no_records");
            mine.sort(Comparator.comparing((JsonObject m) -> m.get("fld_date").getAsString() + m.get("fld_time").getAsString()).reversed());
            return obj("status", "success", "data", mine);
        });
        s.addVolley(M + "add_remark_dealer", r -> {
            if (s.find("dealers", "fld_outlet_id", r.get("outlet_id")) == null || r.get("remark").isEmpty())
                return obj("status", "error");
            s.list("dealerRemarks").add(FieldRoutes.stamp(obj("outlet_id", r.get("outlet_id"), "user_id", r.userId(),
                    "fld_adm_name", r.user.get("user_name"), "fld_remark", r.get("remark"),
                    "latitude", r.get("latitude"), "longitude", r.get("longitude"))));
            return obj("status", "success");
        });
    }

    /** Another farmer (not exceptId) already has this mobile number. */
    static boolean mobileTaken(StubServer s, String mobile, String exceptId) {
        for (JsonObject f : rows(s.list("farmers")))
            if (!f.get("farmer_id").getAsString().equals(exceptId) && f.get("fld_farmer_mobile").getAsString().equals(mobile))
                return true;
        return false;
    }
}
