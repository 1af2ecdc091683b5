/*
 * Every field has a getter and a setter, so entries can be parsed from a reply or built and
 * changed by screen code; the nested list keeps Gson's null when its key is absent.
 */
package com.elrarix.wakepaikehu.bean;

import java.util.List;

// A street (or the whole city) of the area filter with its areas.
public class Street {
    private int id;
    private String name;
    private List<Area> street;
    private boolean selected;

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

    public List<Area> getStreet() {
        return street;
    }

    public void setStreet(List<Area> street) {
        this.street = street;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
