package com.raltevan.stub;

// Part of the stand-in for the company's server (see StubServer): the paths for sales orders.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static com.raltevan.stub.StubServer.M;
import static com.raltevan.stub.StubServer.env;
import static com.raltevan.stub.StubServer.obj;
import static com.raltevan.stub.StubServer.rows;

/** Sales order: dealers the user may order for (seed orderTalukas), products, packings, placed orders. */
class OrderRoutes {

    static void register(StubServer s) {
        s.add(M + "getTalukaWiseOutletForOrder", r -> {
            JsonElement talukas = s.state.getAsJsonObject("orderTalukas").get(r.userId());
            JsonArray out = new JsonArray();
            for (JsonObject d : rows(s.list("dealers")))
                if (talukas != null && talukas.getAsJsonArray().contains(d.get("fld_outlet_taluka")))
                    out.add(obj("fld_outlet_id", d.get("fld_outlet_id"), "fld_outlet_name", d.get("fld_outlet_name")));
            return out.isEmpty() ? env(false, "No Record Found..!", null) : env(true, "", out);
        });
        s.add(M + "getProducts", r -> env(true, "", s.list("categories")));
        s.add(M + "getProductDetailRates", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : rows(s.list("packings")))
                if (p.get("fld_product_id").getAsString().equals(r.get("productId"))) out.add(p);
            return out.isEmpty() ? env(false, "No Record Found..!", null) : env(true, "", out);
        });
        // Line totals and the grand total are computed here from mrp x quantity; the sent totals must match them.
        s.add(M + "placeOrder", r -> {
            JsonArray lines = new JsonArray();
            int qty = 0;
            BigDecimal total = BigDecimal.ZERO;
            try {
                for (JsonElement e : JsonParser.parseString(r.get("productJsonString")).getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    int q = p.get("quantity").getAsInt();
                    BigDecimal amount = p.get("mrp").getAsBigDecimal().multiply(BigDecimal.valueOf(q)).setScale(2, RoundingMode.HALF_UP);
                    lines.add(obj("productId", p.get("productId").getAsLong(), "productName", p.get("productName"),
                            "packingSize", p.get("packingSize"), "quantity", q, "mrp", p.get("mrp"), "totalAmount", amount));
                    qty += q;
                    total = total.add(amount);
                }
            } catch (RuntimeException e) {
                return env(false, "Invalid products..!", "error");
            }
            if (lines.isEmpty() || !String.valueOf(qty).equals(r.get("totalQuantity")))
                return env(false, "Total quantity does not match the products..!", "error");
            if (!r.get("grandTotal").matches("\\d+(\\.\\d+)?") || new BigDecimal(r.get("grandTotal")).compareTo(total) != 0)
                return env(false, "Grand total does not match the products..!", "error");
            JsonArray orders = s.list("orders");
            orders.add(FieldRoutes.stamp(obj("order_id", s.nextId(orders, "order_id"), "user_id", r.userId(),
                    "orderType", r.get("orderType"), "orderTypeId", r.get("orderTypeId"),
                    "totalQuantity", qty, "grandTotal", total, "lines", lines)));
            return env(true, "Order placed successfully..!", "success");
        });
    }
}
