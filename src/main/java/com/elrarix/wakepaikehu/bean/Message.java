/*
 * A message with title, content and time as parsed from JSON; only time has a setter, so it alone
 * can be rewritten after parsing.
 */
package com.elrarix.wakepaikehu.bean;

public class Message {
    private String title;
    private String content;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
