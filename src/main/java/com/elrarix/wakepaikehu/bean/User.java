/*
 * Holds only mid, readable and settable, with no other user data.
 */
package com.elrarix.wakepaikehu.bean;

// The logged-in user.
public class User {
    private int mid;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
