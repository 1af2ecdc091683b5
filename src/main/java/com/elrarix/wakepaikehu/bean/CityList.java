/*
 * A city picker group: a header name and the cities listed under it.
 */
package com.elrarix.wakepaikehu.bean;

import java.util.List;

// One group of the city picker.
public class CityList {
    /**
     * May be null; CityAdapter treats that as a group with no cities.
     */
    private List<City> data;
    private String name;

    public List<City> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
