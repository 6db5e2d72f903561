package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for enquiries and the gallery.

import com.google.gson.JsonArray;

import static com.raltevan.stub.StubServer.obj;

/** Open paths: visitors' enquiries, gallery. */
class InfoRoutes {

    static void register(StubServer s) {
        s.add("Login/add_enquiry", r -> {
            if (r.get("name").isEmpty() || r.get("mobile_no").length() < 10 || r.get("message").isEmpty())
                return obj("status", "error", "message", "Please fill all details..!");
            JsonArray enquiries = s.list("enquiries");
            enquiries.add(obj("fld_enquiry_id", s.nextId(enquiries, "fld_enquiry_id"), "fld_name", r.get("name"),
                    "fld_mobile", r.get("mobile_no"), "fld_message", r.get("message")));
            return obj("status", "success", "message", "Thank you, we will contact you soon..!");
        });

        s.add("Login/get_gallery_details", r -> s.list("gallery"));
    }
}
