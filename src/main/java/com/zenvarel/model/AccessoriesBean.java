/*
 * Plain holder for one accessory row: each field has a getter and setter, and numbers read 0 and
 * strings null until they are set.
 */
package com.zenvarel.model;

/**
 * One accessory product from get_accessories_product_with_by_price.
 */
public class AccessoriesBean {
    private int id;
    private String name;
    private String partNumber;
    /**
     * price holds only the amount; the symbol to show with it is kept apart in currencySymbol.
     */
    private double price;
    /**
     * An int, so a fractional quantity cannot be stored; unset it reads 0.
     */
    private int suggQty;
    private String currencySymbol;
    /**
     * image is a plain string; AftermarketBean keeps its picture under imageurl instead.
     */
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSuggQty() {
        return suggQty;
    }

    public void setSuggQty(int suggQty) {
        this.suggQty = suggQty;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
