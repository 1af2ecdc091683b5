package com.elrarix.wakepaikehu.util;

/**
 * 全局标记
 */
public class Constants {
    /**
     * 1：微信授权用于绑定提现账号
     */
    public static int BIND = 0;
}
