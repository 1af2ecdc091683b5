/*
 * Response envelope that JsonResponseParser fills for user lookups: a status code, a message, the
 * UserInfo record, and two extra fields, collectNum and vip. The class does no parsing or checks
 * of its own.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.UserInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UserRet {
    private int ret;
    private String msg;
    private UserInfo userdata;

    /**
     * collectNum is an int and reads 0 when absent, while vip is a String and reads null when
     * absent.
     */
    private int collectNum;
    private String vip;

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

    public UserInfo getUserdata() {
        return userdata;
    }

    public void setUserdata(UserInfo userdata) {
        this.userdata = userdata;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
