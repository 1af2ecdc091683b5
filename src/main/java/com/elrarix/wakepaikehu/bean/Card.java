package com.elrarix.wakepaikehu.bean;

// A bank that a card can be added for.
public class Card {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
