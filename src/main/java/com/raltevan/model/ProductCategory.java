/*
 * Holds one category's id, name and path with the list of products that belong to it; the
 * constructor fills every field and the getters hand each back unchanged, with no setters.
 */
package com.raltevan.model;

import java.util.ArrayList;

/**
 * A product category with its products (also the Gson shape of getProductsForOrder).
 */
public class ProductCategory {
    private String fld_category_id;
    private String fld_category_name;
    private String fld_category_path;
    private ArrayList<ProductDetails> product;

    public ProductCategory(String fld_category_id, String fld_category_name, String fld_category_path,
                           ArrayList<ProductDetails> product) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.product = product;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    /**
     * Returns the very list the constructor received, not a copy, so a caller that edits it
     * changes this category's products.
     */
    public ArrayList<ProductDetails> getProduct() {
        return product;
    }
}
