/*
 * One shop in a search result: id, title, logo url, county and street address, all kept as plain
 * strings.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

public class ShopResultBean {
    private String id;
    private String title;
    private String logo;
    /**
     * Unlike the other fields, county has a getter and no setter.
     */
    private String county;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
