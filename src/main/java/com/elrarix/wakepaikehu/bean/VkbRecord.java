/*
 * One record of title, score and time parsed from JSON; title and time have setters and can be
 * changed after parsing, while score is read-only.
 */
package com.elrarix.wakepaikehu.bean;

public class VkbRecord {

    private String title;
    private String score;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
