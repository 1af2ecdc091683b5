/*
 * Reply holding one Ordercode object in data and a separate qrcode string at the top level, beside
 * ret and msg; both come from JsonResponseParser and are null when their keys are missing.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Ordercode;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrdercodeRet {
    private int ret;
    private String msg;
    private Ordercode data;
    private String qrcode;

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

    public Ordercode getData() {
        return data;
    }

    public String getQrcode() {
        return qrcode;
    }
}
