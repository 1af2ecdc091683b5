/*
 * Declares no fields or methods, so parsing JSON into it keeps nothing.
 */
package com.elrarix.wakepaikehu.bean;

public class Referrals {
}
