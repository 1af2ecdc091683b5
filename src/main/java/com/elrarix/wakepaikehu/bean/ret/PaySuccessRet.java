/*
 * Reply after a payment: data is one nested Pay object rather than a list, built by
 * JsonResponseParser together with ret and msg, and null when the key is absent.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class PaySuccessRet {
    private int ret;
    private String msg;
    private Pay data;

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

    public Pay getData() {
        return data;
    }

    /**
     * Static nested type with four read-only strings; payprice is kept as text, so amounts are not
     * rounded or converted during parsing.
     */
    public static class Pay {
        private String payprice;
        private String shopName;
        private String ordercode;
        private String paytype;

        public String getPayprice() {
            return payprice;
        }

        public String getShopName() {
            return shopName;
        }

        public String getOrdercode() {
            return ordercode;
        }

        public String getPaytype() {
            return paytype;
        }
    }
}
