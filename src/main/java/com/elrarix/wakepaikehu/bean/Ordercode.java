/*
 * Bundles an order code with its activity id, title, time and three money-related strings:
 * payprice, dike and yue. Every field is a String and unset fields stay null. No totals or
 * consistency between the amounts are worked out here.
 */
package com.elrarix.wakepaikehu.bean;

public class Ordercode {
    /**
     * activity_id is a String, not an int, so any numeric use must parse it.
     */
    private String activity_id;
    private String ordercode;

    private String payprice;
    private String dike;
    private String yue;

    private String title;
    private String time;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getPayprice() {
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }

    public String getDike() {
        return dike;
    }

    public void setDike(String dike) {
        this.dike = dike;
    }

    public String getYue() {
        return yue;
    }

    public void setYue(String yue) {
        this.yue = yue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
