package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for punches, farmers, their remarks and dealers.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.raltevan.stub.StubServer.M;
import static com.raltevan.stub.StubServer.env;
import static com.raltevan.stub.StubServer.obj;
import static com.raltevan.stub.StubServer.page;
import static com.raltevan.stub.StubServer.rows;

/** Punches, farmers and their remarks, dealers (near me, register, edit, pin, pin report), geography. */
class FieldRoutes {
    /** Dealer form field -> stored outlet key. */
    static final String[][] OUTLET = {{"outlet_name", "fld_outlet_name"}, {"contact_person", "fld_outlet_person"},
            {"gst_no", "fld_gst_no"}, {"mobile_no", "fld_outletper_mobile"}, {"mobile_no2", "fld_outlet_mobile"},
            {"email_id", "fld_outletper_email"}, {"address", "fld_outlet_address"}, {"state", "fld_outlet_state"},
            {"district", "fld_outlet_district"}, {"taluka", "fld_outlet_taluka"}, {"city", "fld_outlet_city"},
            {"remark", "fld_remark"}, {"dateOfBirth", "fld_dob"}, {"dateOfAnniversary", "fld_anniversary_date"},
            {"companyDetails", "fld_company_details"}, {"turnOver", "fld_turn_over"},
            {"establishedyear", "fld_established_year"}, {"firmType", "fld_firm_type"},
            {"accountantName", "fld_accountant_name"}, {"accountantEmail", "fld_accountant_email"}};

    static void register(StubServer s) {
        s.addVolley(M + "add_in_out_details", r -> {
            String io = r.get("in_out_status");
            if (!io.equals("1") && !io.equals("2")) return obj("status", false, "message", "Invalid punch type");
            s.list("punches").add(stamp(obj("user_id", r.userId(), "in_out_status", io,
                    "latitude", r.get("latitude"), "longitude", r.get("longitude"),
                    "gpsLatitude", r.get("gpsLatitude"), "gpsLongitude", r.get("gpsLongitude"),
                    "networkLatitude", r.get("networkLatitude"), "networkLongitude", r.get("networkLongitude"),
                    "differenceByAndroid", r.get("differenceByAndroid"), "geoAddress", r.get("geoAddress"))));
            return obj("status", true, "message", io);
        });

        s.add(M + "getFarmerDetails", r -> {
            String q = r.get("searchText").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject f : rows(s.list("farmers")))
                if (f.get("fld_farmer_name").getAsString().toLowerCase().contains(q)
                        || f.get("fld_farmer_mobile").getAsString().contains(q)) hits.add(f);
            return hits.isEmpty() ? env(false, "No Record Found", null) : env(true, "", page(hits, r));
        });
        s.addVolley(M + "farmer_remark_list", r -> {
            JsonObject farmer = s.find("farmers", "farmer_id", r.get("farmer_id"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : rows(s.list("farmerRemarks")))
                if (farmer != null && m.get("farmer_id").getAsString().equals(r.get("farmer_id"))) {
                    JsonObject row = m.deepCopy();
                    row.add("fld_farmer_name", farmer.get("fld_farmer_name"));
                    mine.add(row);
                }
            if (mine.isEmpty()) return obj("status", "no_records");
            Collections.reverse(mine);
            mine.sort(Comparator.comparing((JsonObject m) -> m.get("fld_date").getAsString() + m.get("fld_time").getAsString()).reversed());
            return obj("status", "success", "data", mine);
        });
        s.addVolley(M + "add_remark_farmer", r -> {
            if (s.find("farmers", "farmer_id", r.get("farmer_id")) == null || r.get("remark").isEmpty())
                return obj("status", "error");
            s.list("farmerRemarks").add(stamp(obj("farmer_id", r.get("farmer_id"), "user_id", r.userId(),
                    "fld_adm_name", r.user.get("user_name"), "fld_remark", r.get("remark"),
                    "latitude", r.get("latitude"), "longitude", r.get("longitude"))));
            return obj("status", "success");
        });

        s.add(M + "getNearByOutlets", r -> {
            double lat = num(r.get("latitude")), lng = num(r.get("longitude"));
            String q = r.get("searchText").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject d : rows(s.list("dealers"))) {
                if (!(d.get("fld_outlet_name").getAsString() + " " + d.get("fld_outlet_person").getAsString())
                        .toLowerCase().contains(q)) continue;
                JsonObject o = outlet(s, d);
                o.addProperty("outletDistance", String.format(Locale.US, "%.2f", metres(lat, lng,
                        num(d.get("fld_latitude").getAsString()), num(d.get("fld_longitude").getAsString()))));
                hits.add(o);
            }
            hits.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("outletDistance").getAsString())));
            return hits.isEmpty() ? env(false, "No Record Found", null) : env(true, "", page(hits, r));
        });
        s.addVolley(M + "get_state", r -> s.list("states"));
        s.addVolley(M + "get_district_taluka", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : rows(s.list("districts")))
                if (d.get("fld_state_id").getAsString().equals(r.get("state_id"))) out.add(d);
            return out;
        });
        s.addVolley(M + "pin_location", r -> {
            if (clash(s, r, "")) return obj("status", "already_exists_dealer");
            JsonArray dealers = s.list("dealers");
            JsonObject d = obj("fld_outlet_id", s.nextId(dealers, "fld_outlet_id"), "added_by", r.userId(),
                    "definedRadius", s.state.getAsJsonObject("settings").get("definedRadius").getAsString(),
                    "fld_latitude", coord(r.get("latitude")), "fld_longitude", coord(r.get("longitude")),
                    "fld_follow_up_date", r.get("followUpDate"), "fld_follow_up_type", r.get("followUpType"));
            for (String[] k : OUTLET) d.addProperty(k[1], r.get(k[0]));
            dealers.add(d);
            return obj("status", "success");
        });
        s.addVolley(M + "update_pin_location", r -> {
            JsonObject d = s.find("dealers", "fld_outlet_id", r.get("outlet_id"));
            if (d == null || r.get("outlet_name").isEmpty() || clash(s, r, r.get("outlet_id")))
                return obj("status", "error");
            for (String[] k : OUTLET) d.addProperty(k[1], r.get(k[0]));
            return obj("status", "success");
        });
        s.add(M + "addExistingDealerLocation", r -> {
            JsonObject d = s.find("dealers", "fld_outlet_id", r.get("dealerId"));
            if (d == null) return env(false, "Dealer not found..!", null);
            if (pinned(d)) return env(false, "Dealer location is already set..!", null);
            d.addProperty("fld_latitude", coord(r.get("latitude")));
            d.addProperty("fld_longitude", coord(r.get("longitude")));
            return env(true, "Dealer location updated successfully..!", null);
        });
        s.add(M + "addDealerPinTroubleShootDetails", r -> {
            if (s.find("dealers", "fld_outlet_id", r.get("dealerId")) == null)
                return env(false, "Dealer not found..!", "error");
            JsonObject rep = obj("user_id", r.userId());
            for (String k : new String[]{"empId", "dealerId", "distance", "currentLat", "currentLong", "dealerLat", "dealerLong"})
                rep.addProperty(k, r.get(k));
            s.list("pinReports").add(stamp(rep));
            return env(true, "Report sent successfully..!", "success");
        });
    }

    /** True when userId's last punch of today is an IN punch. */
    static boolean inPunch(StubServer s, String userId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean in = false;
        for (JsonObject p : rows(s.list("punches")))
            if (p.get("user_id").getAsString().equals(userId) && p.get("fld_date").getAsString().equals(today))
                in = p.get("in_out_status").getAsString().equals("1");
        return in;
    }

    /** Another dealer (not exceptId) already has the posted name or one of the posted mobile numbers. */
    static boolean clash(StubServer s, StubServer.Req r, String exceptId) {
        for (JsonObject d : rows(s.list("dealers"))) {
            if (d.get("fld_outlet_id").getAsString().equals(exceptId)) continue;
            if (d.get("fld_outlet_name").getAsString().equalsIgnoreCase(r.get("outlet_name"))) return true;
            String m = d.get("fld_outletper_mobile").getAsString();
            if (!m.isEmpty() && (m.equals(r.get("mobile_no")) || m.equals(r.get("mobile_no2")))) return true;
        }
        return false;
    }

    /** The stored dealer with every key the app reads, and its district and taluka names. */
    static JsonObject outlet(StubServer s, JsonObject d) {
        JsonObject o = d.deepCopy();
        for (String[] k : OUTLET) if (!o.has(k[1])) o.addProperty(k[1], "");
        JsonObject dist = s.find("districts", "fld_dist_id", o.get("fld_outlet_district").getAsString());
        o.addProperty("fld_dist_name", dist == null ? "" : dist.get("fld_dist_name").getAsString());
        o.addProperty("fld_name", "");
        if (dist != null) for (JsonElement t : dist.getAsJsonArray("taluka"))
            if (t.getAsJsonObject().get("fld_taluka_id").getAsString().equals(o.get("fld_outlet_taluka").getAsString()))
                o.add("fld_name", t.getAsJsonObject().get("fld_name"));
        return o;
    }

    static boolean pinned(JsonObject d) {
        return num(d.get("fld_latitude").getAsString()) != 0 && num(d.get("fld_longitude").getAsString()) != 0;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String coord(String v) {
        return String.format(Locale.US, "%.8f", num(v));
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Adds today's fld_date (yyyy-MM-dd) and fld_time (HH:mm:ss). */
    static JsonObject stamp(JsonObject o) {
        Date now = new Date();
        o.addProperty("fld_date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        o.addProperty("fld_time", new SimpleDateFormat("HH:mm:ss").format(now));
        return o;
    }
}
