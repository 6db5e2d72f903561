/*
 * Carries a product detail id, a packing text and an MRP, all as strings.
 */
package com.raltevan.model;

/**
 * One packing of a product with its rate (getProductDetailRates); the spinner shows the packing.
 */
public class ProductMaster {
    private String fld_product_detail_id;
    private String fld_packing;
    /**
     * Kept as the server's text, so any sum or comparison must parse it first.
     */
    private String fld_mrp;

    public ProductMaster(String fld_product_detail_id, String fld_packing, String fld_mrp) {
        this.fld_product_detail_id = fld_product_detail_id;
        this.fld_packing = fld_packing;
        this.fld_mrp = fld_mrp;
    }

    public String getFld_product_detail_id() {
        return fld_product_detail_id;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_mrp() {
        return fld_mrp;
    }

    /**
     * A null packing makes this return null.
     */
    @Override
    public String toString() {
        return fld_packing;
    }
}
