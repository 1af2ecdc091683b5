/*
 * Holds one discount rule of the "spend this much, take off that much" kind: a numeric id, a time
 * window, and the threshold and reduction amounts. Every value except the id is kept as a string
 * exactly as received, so any comparison or arithmetic needs parsing first.
 */
package com.elrarix.wakepaikehu.bean;

public class Newdiscount {
    private int id;//优惠id
    /**
     * Start and end are plain strings, and nothing here checks their format or that start comes
     * before end.
     */
    private String begin_hi;//开始时间
    private String end_hi;//结束时间
    private String equal_price;//满多少元
    private String minus_price;//减去多少元

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBegin_hi() {
        return begin_hi;
    }

    public void setBegin_hi(String begin_hi) {
        this.begin_hi = begin_hi;
    }

    public String getEnd_hi() {
        return end_hi;
    }

    public void setEnd_hi(String end_hi) {
        this.end_hi = end_hi;
    }

    public String getEqual_price() {
        return equal_price;
    }

    public void setEqual_price(String equal_price) {
        this.equal_price = equal_price;
    }

    public String getMinus_price() {
        return minus_price;
    }

    public void setMinus_price(String minus_price) {
        this.minus_price = minus_price;
    }
}
