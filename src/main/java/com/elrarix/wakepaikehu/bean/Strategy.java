package com.elrarix.wakepaikehu.bean;

// A guide article; sum is its view count.
public class Strategy {
    private int id;
    private String photo;
    private String sum;
    private String title;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSum() {
        return sum;
    }

    public String getTitle() {
        return title;
    }
}
