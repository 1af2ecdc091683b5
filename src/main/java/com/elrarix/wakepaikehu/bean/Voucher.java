package com.elrarix.wakepaikehu.bean;

// A voucher of the user; begin_time/end_time in epoch seconds; status 0, 1 or 2 (1 listed first).
public class Voucher {
    private String title;
    private String shopName;
    private String begin_time;
    private String end_time;
    private String code;
    private int status;

    public String getTitle() {
        return title;
    }

    public String getShopName() {
        return shopName;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }
}
