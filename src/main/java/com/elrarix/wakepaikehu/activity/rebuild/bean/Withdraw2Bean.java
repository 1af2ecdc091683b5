/*
 * Response with the withdrawal minimum, built by JsonResponseParser through the xUtils
 * @HttpResponse annotation; ret and msg give the status and minmoney the lower bound.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

// minmoney: the smallest amount one may withdraw.
@HttpResponse(parser = JsonResponseParser.class)
public class Withdraw2Bean {
    private int ret;
    private String msg;
    /**
     * An int, so this field can only hold a whole-number minimum.
     */
    private int minmoney;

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

    public int getMinmoney() {
        return minmoney;
    }
}
