/*
 * Profile reply with face, nickname and birthday kept as strings beside ret and msg; to use
 * birthday with java.util.Date it must be parsed and multiplied by 1000, e.g. "86400" becomes
 * 86400000 ms.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

// birthday: epoch seconds, "0" when not set.
@HttpResponse(parser = JsonResponseParser.class)
public class MyDataRet {
    private int ret;
    private String msg;
    private String face;
    private String nickname;
    private String birthday;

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

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirthday() {
        return birthday;
    }
}
