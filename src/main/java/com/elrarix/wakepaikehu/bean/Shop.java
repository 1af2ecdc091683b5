/*
 * One shop as Gson builds it from a list reply; there are no setters, so it stays as parsed.
 */
package com.elrarix.wakepaikehu.bean;

import java.util.List;

// A shop card: banner is a comma list of images, juli the distance text, score 0-5 stars.
public class Shop {
    private int id;
    private String title;
    private String logo;
    private String banner;
    private String average;
    private String typeName;
    private String address;
    private String countyname;
    private String juli;
    /**
     * An int, so Gson needs a whole number here; a fractional value in the body makes parsing
     * throw.
     */
    private int score;
    private String is_activity;
    /**
     * label, member and appNew are null, not empty, when the reply omits them, so readers should
     * check before iterating.
     */
    private List<String> label;
    /**
     * member and appNew share the Memdiscount type, which adds style on top of Newdiscount.
     */
    private List<Memdiscount> member;
    private List<Memdiscount> appNew;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String getAverage() {
        return average;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getAddress() {
        return address;
    }

    public String getCountyname() {
        return countyname;
    }

    public String getJuli() {
        return juli;
    }

    public int getScore() {
        return score;
    }

    public String getIs_activity() {
        return is_activity;
    }

    public List<String> getLabel() {
        return label;
    }

    public List<Memdiscount> getMember() {
        return member;
    }

    public List<Memdiscount> getAppNew() {
        return appNew;
    }
}
