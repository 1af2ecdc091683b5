/*
 * One recharge package read from JSON; price, score and recharg_id have only getters, while make
 * is false unless the body carries it and is the one field code can change afterwards.
 */
package com.elrarix.wakepaikehu.bean;

// A recharge package; make marks the one chosen.
public class Recharge {
    private String price;
    private String score;
    private String recharg_id;
    private boolean make;

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String getRecharg_id() {
        return recharg_id;
    }

    public boolean isMake() {
        return make;
    }

    public void setMake(boolean make) {
        this.make = make;
    }
}
