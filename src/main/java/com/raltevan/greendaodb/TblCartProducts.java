/*
 * Plain entity for one cart line, mapped column by column to TBL_CART_PRODUCTS by
 * TblCartProductsDao, which fills it through the full constructor or the setters.
 */
package com.raltevan.greendaodb;

/**
 * One cart row of the sales order, kept until the order is placed.
 */
public class TblCartProducts {
    /**
     * Primary key in column _id; it is null until the row is inserted, when the DAO writes back
     * the id SQLite assigned.
     */
    private Long productId;
    private String productName;
    private String packingSize;
    /**
     * The primitive fields map to NOT NULL columns and are 0 after the no-argument constructor.
     */
    private int quantity;
    private float mrp;
    /**
     * Stored exactly as given; nothing in this class derives it from quantity and mrp.
     */
    private float totalAmount;

    /**
     * The argument order matches the column order that TblCartProductsDao.readEntity reads from
     * the cursor.
     */
    public TblCartProducts(Long productId, String productName, String packingSize, int quantity, float mrp,
                           float totalAmount) {
        this.productId = productId;
        this.productName = productName;
        this.packingSize = packingSize;
        this.quantity = quantity;
        this.mrp = mrp;
        this.totalAmount = totalAmount;
    }

    public TblCartProducts() {
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackingSize() {
        return packingSize;
    }

    public void setPackingSize(String packingSize) {
        this.packingSize = packingSize;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getMrp() {
        return mrp;
    }

    public void setMrp(float mrp) {
        this.mrp = mrp;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
