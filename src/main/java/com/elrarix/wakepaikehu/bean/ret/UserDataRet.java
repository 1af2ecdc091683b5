/*
 * User overview reply: face, nickname, vipShopId and vip are strings, collectNum an int, and
 * userdata an object parsed into the memberless UserData class, so its contents are dropped.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.UserData;

import org.xutils.http.annotation.HttpResponse;

// vipShopId "-1" no VIP, "0" VIP without a followed shop; vip: that shop's logo.
@HttpResponse(parser = JsonResponseParser.class)
public class UserDataRet {
    private int ret;
    private String msg;
    private UserData userdata;
    private String face;
    private String nickname;
    private String vipShopId;
    private String vip;
    /**
     * An int, so Gson leaves it at 0 when absent, and a fractional value in the body makes parsing
     * fail.
     */
    private int collectNum;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UserData getUserdata() {
        return userdata;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public String getVipShopId() {
        return vipShopId;
    }

    public String getVip() {
        return vip;
    }

    public int getCollectNum() {
        return collectNum;
    }
}
