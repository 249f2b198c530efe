/*
 * Holds a category's id, name and url next to its AfterMarketChildBean list, which starts out
 * empty.
 */
package com.zenvarel.model;

import java.util.ArrayList;

/**
 * A top category of the aftermarket or accessories side, with its direct children.
 */
public class AftermarketCategoryBean {
    private int id;
    private String name;
    private String url;
    public ArrayList<AfterMarketChildBean> childList = new ArrayList<AfterMarketChildBean>();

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<AfterMarketChildBean> getChildList() {
        // Returns the live list, not a copy, so callers that add to it change this bean.
        return childList;
    }

    public void setChildList(ArrayList<AfterMarketChildBean> childList) {
        // A null argument becomes a new empty list, so readers can loop over childList without a
        // null check as long as it is set only through here.
        this.childList = childList != null ? childList : new ArrayList<AfterMarketChildBean>();
    }
}
