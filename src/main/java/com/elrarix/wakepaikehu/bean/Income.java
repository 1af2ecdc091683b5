package com.elrarix.wakepaikehu.bean;

// One balance record; style 11 withdraw, 12 shop spending, 21 rebate, 22 withdraw refund, 33 recharge; relevance is the id of the record behind it.
public class Income {
    private String name;
    private String money;
    private String time;
    private String style;
    private String relevance;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getStyle() {
        return style;
    }

    public String getRelevance() {
        return relevance;
    }
}
