/*
 * Followed shop shown by FollowShopAdapter: logo url, title and address for its row, and an id for
 * the shop page link.
 */
package com.elrarix.wakepaikehu.bean;

// A followed shop.
public class Follow {

    /**
     * An int that FollowShopAdapter appends to the shop detail url as shop_id.
     */
    private int id;
    private String title;
    private String logo;
    private String address;

    public int getId() {
        return id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
