/*
 * A category entry read from JSON; id and name have setters, so an entry can also be built in
 * code, while display and image come only from the reply.
 */
package com.elrarix.wakepaikehu.bean;

// A category; display "1" puts it on the main category bar.
public class Navigation {
    private int id;
    private String name;
    private String display;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public String getImage() {
        return image;
    }
}
