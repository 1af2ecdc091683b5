package com.elrarix.wakepaikehu.bean;

// Membership of the user: vIPshopid "-1" means none; score is the balance of 微客币.
public class Member {
    private String vIPshopid;
    private String logo;
    private String background;
    private String title;
    private String score;

    public String getVIPshopid() {
        return vIPshopid;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public String getTitle() {
        return title;
    }

    public String getScore() {
        return score;
    }
}
