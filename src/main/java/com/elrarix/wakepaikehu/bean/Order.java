/*
 * Carries one order as shown to the user: shop id and logo, order ids and code, payment time and
 * amount, title, image, and discount figures. Prices and times stay strings. Int fields read 0
 * when a response leaves them out. The class only stores and returns values, with no checks.
 */
package com.elrarix.wakepaikehu.bean;

public class Order {
    private String logo;//店铺logo url
    /**
     * Int with no unit or range enforced; an absent value reads as 0.
     */
    private int pingjia;
    /**
     * oid and order_id are separate fields, so setting one leaves the other unchanged.
     */
    private int oid;//订单id
    private String paytime;//订单时间
    private int shopid;//店铺id
    private String payprice;//订单金额
    private String title;//标题
    private String banner;//图片地址
    private int order_id;//ID

    /**
     * undiscount and discount are free strings beside payprice, and no relation among the three
     * amounts is computed or checked here.
     */
    private String undiscount;
    private String discount;
    private String ordercode;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getPingjia() {
        return pingjia;
    }

    public void setPingjia(int pingjia) {
        this.pingjia = pingjia;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public int getShopid() {
        return shopid;
    }

    public void setShopid(int shopid) {
        this.shopid = shopid;
    }

    public String getPayprice() {
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getUndiscount() {
        return undiscount;
    }

    public void setUndiscount(String undiscount) {
        this.undiscount = undiscount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }
}
