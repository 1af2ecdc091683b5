/*
 * Immutable pair of title and detail text, both fixed by the constructor and read back through
 * getters, with no setters.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

// One step of a progress timeline.
public class Trace {
    private String title;
    private String detail;

    public Trace(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
