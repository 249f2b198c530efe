package com.zenvarel.model;

/**
 * A sub-category (the "child" entries of a category reply).
 */
public class AfterMarketChildBean {
    private int id;
    private String childname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }
}
