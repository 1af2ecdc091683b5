/*
 * Response for one balance record, built by JsonResponseParser through the xUtils @HttpResponse
 * annotation. ret and msg give the status and data holds the record. The record exposes only
 * getters, and every field in it, amounts and codes included, is a String that callers must parse
 * or compare as text.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class WithdrawBean {
    private int ret;
    private String msg;
    private Withdraw data;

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

    public Withdraw getData() {
        return data;
    }

    // A balance record: way "1" Alipay, "2" WeChat, "3" bank card; status "1" pending, "2" done, "3" refused; times epoch seconds
    public static class Withdraw {
        /**
         * Amounts arrive as text, so parse them before any arithmetic; an empty or non-numeric
         * value makes Integer.parseInt or Double.parseDouble throw.
         */
        private String price;
        private String money;
        /**
         * Epoch seconds as text; multiply the parsed value by 1000L before passing it to
         * java.util.Date, which counts milliseconds, since doing it in int overflows.
         */
        private String time;
        private String agreetime;
        private String ordercode;
        /**
         * Compare codes as strings, for example "2".equals(status), since they are not ints.
         */
        private String status;
        private String way;
        private String name;
        private String number;
        private String nickname;
        private String shopname;
        private String score;
        private String paytype;
        private String paytypeinfo;
        private String yue_dikou;

        public String getPrice() {
            return price;
        }

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }

        public String getAgreetime() {
            return agreetime;
        }

        public String getOrdercode() {
            return ordercode;
        }

        public String getStatus() {
            return status;
        }

        public String getWay() {
            return way;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getNickname() {
            return nickname;
        }

        public String getShopname() {
            return shopname;
        }

        public String getScore() {
            return score;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getPaytypeinfo() {
            return paytypeinfo;
        }

        public String getYue_dikou() {
            return yue_dikou;
        }
    }
}
