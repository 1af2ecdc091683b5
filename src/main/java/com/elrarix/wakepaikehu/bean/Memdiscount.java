package com.elrarix.wakepaikehu.bean;

// Offer of a shop (member or new-user): style "1" spend equal_price once, "2" every equal_price, get minus_price off.
public class Memdiscount extends Newdiscount {
    private String style;

    public String getStyle() {
        return style;
    }
}
