package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for login, organization texts, notifications, products, device info and leave.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.raltevan.stub.StubServer.M;
import static com.raltevan.stub.StubServer.env;
import static com.raltevan.stub.StubServer.obj;
import static com.raltevan.stub.StubServer.rows;

/** Login and session, organization texts, notifications, products, device info, leaves. */
class HomeRoutes {

    static void register(StubServer s) {
        JsonObject settings = s.state.getAsJsonObject("settings");

        s.add("Login/user_login", r -> {
            if (r.get("username").isEmpty() || r.get("password").isEmpty()) return obj("status", "error");
            JsonObject u = s.find("users", "username", r.get("username"));
            if (u == null || !u.get("password").getAsString().equals(r.get("password")))
                return obj("status", "invalid_user");
            if (!u.get("status").getAsString().equals("active")) return obj("status", "deactive_user");
            String id = u.get("user_id").getAsString();
            JsonObject out = obj("status", "success", "user_type", u.get("user_type"),
                    "user_id", id, "user_name", u.get("user_name"));
            // The app's Dealer branch keeps no key, so a dealer gets no session to end.
            if (u.get("user_type").getAsString().equals("Dealer")) return out;
            if (s.keys.containsValue(id)) return obj("status", "user_already_login");
            u.addProperty("mobileInfo", r.get("mobileInfo"));
            out.addProperty("authKey", s.newKey(id));
            for (String k : new String[]{"minLocationRadius", "minLocationCheckCount", "locationTryTimeout"})
                out.add(k, settings.get(k));
            out.add("lastLatitude", u.get("lastLatitude"));
            out.add("lastLongitude", u.get("lastLongitude"));
            out.addProperty("inPunch", String.valueOf(FieldRoutes.inPunch(s, id)));
            return out;
        });
        s.add(M + "userLoggedOut", r -> {
            s.keys.remove(r.key);
            return env(true, "Logged out successfully", null);
        });

        s.add("Login/getOrganizationDetails", r -> s.state.get("organization"));
        s.add("getSoftwareParameterField", r -> env(true, "",
                List.of(obj("fld_screen_refresh_mobile", settings.get("fld_screen_refresh_mobile")))));
        s.add("Login/get_category_product_details", r -> s.state.get("categories"));

        s.add("Login/getNotificationList", r -> notifications(s, r.get("userType"), null));
        s.addVolley(M + "getNotificationList", r -> notifications(s, "To all", r.userId()));

        s.addVolley(M + "updateMobileInfo", r -> {
            JsonObject snap = obj("user_id", r.userId());
            for (String k : new String[]{"fcmId", "mobileInfo", "mobileFlag", "latitude", "longitude", "userType"})
                snap.addProperty(k, r.get(k));
            s.list("mobileInfo").add(snap);
            return "success";
        });

        s.add(M + "addLeaveDetails", r -> {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            f.setLenient(false);
            Date from, to;
            try {
                from = f.parse(r.get("fromdate"));
                to = f.parse(r.get("todate"));
            } catch (ParseException e) {
                return env(false, "Please enter valid dates..!", null);
            }
            if (from.after(to)) return env(false, "From Date must be Less than To Date.!", null);
            if (r.get("leavetype").isEmpty() || r.get("reason").isEmpty())
                return env(false, "Please fill all details..!", null);
            JsonArray leaves = s.list("leaves");
            leaves.add(obj("fld_leave_id", s.nextId(leaves, "fld_leave_id"), "user_id", r.userId(),
                    "fld_from_date", r.get("fromdate"), "fld_to_date", r.get("todate"),
                    "fld_leave_type", r.get("leavetype"), "fld_remark", r.get("reason"), "fld_status", "0"));
            return env(true, "Leave applied successfully..!", null);
        });
        s.add(M + "getLeaveDetails", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> all = rows(s.list("leaves"));
            Collections.reverse(all);
            for (JsonObject l : all) if (l.get("user_id").getAsString().equals(r.userId())) out.add(l);
            return out.isEmpty() ? env(false, "No Record Found..!", null) : env(true, "", out);
        });
    }

    /** Notifications sent to audience "To all", plus those sent to userId. */
    static JsonArray notifications(StubServer s, String audience, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("notifications")) {
            String to = e.getAsJsonObject().get("to").getAsString();
            if (to.equals(audience) || to.equals(userId)) out.add(e);
        }
        return out;
    }
}
