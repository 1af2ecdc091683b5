/*
 * Reply carrying two coupon lists, coupon and new_coupon, both of the nested Coupon type;
 * JsonResponseParser builds the whole tree by field name, and each list is null when its key is
 * missing.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CheckRet {
    private int ret;
    private String msg;
    private List<Coupon> coupon;
    private List<Coupon> new_coupon;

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

    public List<Coupon> getCoupon() {
        return coupon;
    }

    public List<Coupon> getNew_coupon() {
        return new_coupon;
    }

    // begin_hi/end_hi: seconds of the day; weeks 1 (Mon) to 7; isSelected is screen state
    public static class Coupon {
        private String id;
        private String type;
        private String style;
        /**
         * equal_price and minus_price, like every numeric field here, arrive as strings; callers
         * must parse them and handle a blank or non-numeric value themselves.
         */
        private String equal_price;
        private String minus_price;
        private String begin_week;
        private String end_week;
        /**
         * Seconds of the day kept as text, e.g. 09:30 is 9*3600 + 30*60 = 34200.
         */
        private String begin_hi;
        private String end_hi;
        private String usertotal;
        private String number;
        private String restrictions;
        private String shared;
        /**
         * The only public, writable field; Gson sets it only if the body has an isSelected key,
         * otherwise it starts false, and selection is changed by direct assignment.
         */
        public boolean isSelected;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getStyle() {
            return style;
        }

        public String getEqual_price() {
            return equal_price;
        }

        public String getMinus_price() {
            return minus_price;
        }

        public String getBegin_week() {
            return begin_week;
        }

        public String getEnd_week() {
            return end_week;
        }

        public String getBegin_hi() {
            return begin_hi;
        }

        public String getEnd_hi() {
            return end_hi;
        }

        public String getUsertotal() {
            return usertotal;
        }

        public String getNumber() {
            return number;
        }

        public String getRestrictions() {
            return restrictions;
        }

        public String getShared() {
            return shared;
        }
    }
}
