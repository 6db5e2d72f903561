/*
 * Holds the text fields of one product: id, name, path, contents, dosage, short details, and Hindi
 * and Marathi versions of the name and contents. The constructor sets all ten once; getters exist
 * only for the id, name, path, contents and the two Marathi texts.
 */
package com.raltevan.model;

public class ProductDetails {
    private String fld_product_id;
    private String fld_product_name;
    private String fld_product_path;
    private String fld_product_contents;
    private String fld_product_dosage;
    private String fld_product_short_details;
    private String fld_product_content_hindi;
    private String fld_product_content_marathi;
    private String fld_product_name_marathi;
    private String fld_product_name_hindi;

    /**
     * The ten strings bind by position, so two swapped arguments still compile and quietly
     * mislabel fields; mind the language order, since contents come Hindi then Marathi while names
     * come Marathi then Hindi.
     */
    public ProductDetails(String fld_product_id, String fld_product_name, String fld_product_path,
                          String fld_product_contents, String fld_product_dosage, String fld_product_short_details,
                          String fld_product_content_hindi, String fld_product_content_marathi,
                          String fld_product_name_marathi, String fld_product_name_hindi) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
        this.fld_product_content_hindi = fld_product_content_hindi;
        this.fld_product_content_marathi = fld_product_content_marathi;
        this.fld_product_name_marathi = fld_product_name_marathi;
        this.fld_product_name_hindi = fld_product_name_hindi;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    /**
     * Like getFld_product_name_marathi, returns whatever string the constructor received, null
     * included.
     */
    public String getFld_product_content_marathi() {
        return fld_product_content_marathi;
    }

    public String getFld_product_name_marathi() {
        return fld_product_name_marathi;
    }
}
