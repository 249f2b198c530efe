/*
 * Holds one filtered blog entry: date, url, name and content as public strings plus an int id. The
 * four-argument constructor sets only the strings and leaves id at 0, so a caller that needs an id
 * must call setId afterwards.
 */
package com.zenvarel.model;

public class BlogFilterBean {
    public String blogfilterDate;
    public String blogfilterUrl;
    public String blogFiltrName;
    public String blogContent;
    public int id=0;

    public BlogFilterBean(){

    }

    public BlogFilterBean(String mblogfilterDate, String mblogfilterUrl, String mblogFilterName,String mblogContent) {
        this.blogfilterDate = mblogfilterDate;
        this.blogfilterUrl = mblogfilterUrl;
        this.blogFiltrName = mblogFilterName;
        this.blogContent=mblogContent;
    }

    public String getBlogfilterDate() {
        return blogfilterDate;
    }

    public void setBlogfilterDate(String blogfilterDate) {
        this.blogfilterDate = blogfilterDate;
    }

    public String getBlogfilterUrl() {
        return blogfilterUrl;
    }

    public void setBlogfilterUrl(String blogfilterUrl) {
        this.blogfilterUrl = blogfilterUrl;
    }

    /**
     * The field and its accessors spell the name blogFiltrName, while the constructor parameter is
     * mblogFilterName; both refer to the same value.
     */
    public String getBlogFiltrName() {
        return blogFiltrName;
    }

    public void setBlogFiltrName(String blogFiltrName) {
        this.blogFiltrName = blogFiltrName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBlogContent() {
        return blogContent;
    }

    public void setBlogContent(String blogContent) {
        this.blogContent = blogContent;
    }
}
