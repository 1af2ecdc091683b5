/*
 * Carries one bank card as Gson builds it from a reply; fields are filled by matching JSON key
 * names, so renaming any of them stops that field from being read.
 */
package com.elrarix.wakepaikehu.bean;

// One bank card of the user; type "1" debit, "2" credit; selected 1 marks the card picked for a withdrawal.
public class ListCard {
    private int id;
    private String name;
    private String logo;
    private String type;
    private String cardNumber;
    private String cardholder;
    private String mobile;
    private int selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardholder() {
        return cardholder;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * The only setter: screen code flips selected after parsing, while every other field stays as
     * the reply gave it.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
