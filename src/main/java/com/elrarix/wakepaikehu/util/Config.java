/*
 * Server base address; request paths, such as the order list API, are appended to it.
 */
package com.elrarix.wakepaikehu.util;

/**
 * 服务器地址
 */
public class Config {
    public static final String PREFIX = "http://127.0.0.1";
}
