/*
 * Response body holding two coupon lists. The xUtils HttpResponse annotation names
 * JsonResponseParser as the parser that turns a response into this type.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CheckBean {
    /**
     * ret and msg form the same pair that every response bean here carries.
     */
    private int ret;
    private String msg;
    /**
     * coupon and new_coupon are separate lists of the same CouponBean type. They have only
     * getters, so app code cannot set them.
     */
    private List<CouponBean> coupon;
    private List<CouponBean> new_coupon;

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

    public List<CouponBean> getCoupon() {
        return coupon;
    }

    public List<CouponBean> getNew_coupon() {
        return new_coupon;
    }

    // isSelected is screen state
    public static class CouponBean {
        /**
         * Every server field is a string, prices and begin and end times included, so callers must
         * parse them before any arithmetic or comparison.
         */
        private String id;
        private String type;
        private String style;
        private String equal_price;
        private String minus_price;
        private String use_week_final;
        private String begin_hi_unix;
        private String end_hi_unix;
        private String restrictions;
        private String shared;
        /**
         * A public field with no accessor; it is false for each coupon until code sets it.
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

        public String getUse_week_final() {
            return use_week_final;
        }

        public String getBegin_hi_unix() {
            return begin_hi_unix;
        }

        public String getEnd_hi_unix() {
            return end_hi_unix;
        }

        public String getRestrictions() {
            return restrictions;
        }

        public String getShared() {
            return shared;
        }
    }
}
