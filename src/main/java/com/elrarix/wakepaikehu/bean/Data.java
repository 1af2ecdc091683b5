package com.elrarix.wakepaikehu.bean;

// One hot search word.
public class Data {
    private String content;

    public String getContent() {
        return content;
    }
}
