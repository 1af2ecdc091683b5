package com.elrarix.wakepaikehu.bean;

// Member offer of a shop: style "1" spend equal_price once, "2" every equal_price, get minus_price off.
public class Memdiscount {
    private String style;
    private String equal_price;
    private String minus_price;

    public String getStyle() {
        return style;
    }

    public String getEqual_price() {
        return equal_price;
    }

    public String getMinus_price() {
        return minus_price;
    }
}
