/*
 * Holds one blog entry as plain public fields with getters and setters. The five-argument
 * constructor fills every field except urlLink, which is set only through setLink, and id stays 0
 * until assigned.
 */
package com.zenvarel.model;

public class BlogBean {
    public int id=0;
    public String  blogName;
    public String imgurl;
    public String blogdate;
    public String subtitle;
    public String urlLink;

    public BlogBean(){

    }

    public BlogBean(String mblogName, int mid, String mImgurl, String mBlogdate, String mSubtitle) {
        this.blogName = mblogName;
        this.id = mid;
        this.imgurl = mImgurl;
        this.blogdate = mBlogdate;
        this.subtitle = mSubtitle;
    }

    public String getBlogName() {
        return blogName;
    }

    public void setBlogName(String mblogName) {
        this.blogName = mblogName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String mImgurl) {
        this.imgurl = mImgurl;
    }

    public String getBlogdate() {
        return blogdate;
    }

    public void setBlogdate(String mBlogdate) {
        this.blogdate = mBlogdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int mid) {
        this.id = mid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String mSubtitle) {
        this.subtitle = mSubtitle;
    }

    /**
     * getLink and setLink read and write urlLink, so the accessor names differ from the field
     * name.
     */
    public String getLink() {
        return urlLink;
    }

    public void setLink(String mUrl) {
        this.urlLink = mUrl;
    }
}
