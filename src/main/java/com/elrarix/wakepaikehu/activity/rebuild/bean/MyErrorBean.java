/*
 * Models one server reply whose data part is a list of records, each a flat set of string fields
 * about a shop and a report plus one list of strings. xUtils reads the @HttpResponse annotation
 * and passes the response to JsonResponseParser, which produces an instance of this class. Callers
 * then read ret, msg and data through the getters. No field is checked or converted here, so ids,
 * times and flags stay as the text that was received.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MyErrorBean {

    /**
     * Status code of the reply. This class gives no value a meaning, so callers decide which codes
     * count as success.
     */
    private int ret;
    private String msg;

    /**
     * Stays null until something sets it, so callers should check for null before iterating.
     */
    private List<MyError> data;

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

    public List<MyError> getData() {
        return data;
    }

    public void setData(List<MyError> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so by Java rules each instance belongs to an enclosing
     * MyErrorBean, and code outside this class needs an outer instance to create one.
     */
    public class MyError {
        private String reportid;
        private String error_ids;
        private String error_tel;
        /**
         * Times, like every scalar field here, are kept as plain strings, so any sorting or
         * formatting must parse them first.
         */
        private String error_time;
        private String repeat_shop;
        private String other_error;
        private String shopid;
        private String shopname;
        private String dealtime;
        private String shopaddress;
        private String logo;
        private String title;
        private String submittime;
        /**
         * is_deal and is_deal_info are separate strings with no link kept between them, so setting
         * one never changes the other.
         */
        private String is_deal;
        private String is_deal_info;
        /**
         * error_ids is a single string while this is a list. The two are set independently, and
         * nothing here keeps them consistent.
         */
        private List<String> error_arr;

        public String getDealtime() {
            return dealtime;
        }

        public void setDealtime(String dealtime) {
            this.dealtime = dealtime;
        }

        public String getError_ids() {
            return error_ids;
        }

        public void setError_ids(String error_ids) {
            this.error_ids = error_ids;
        }

        public String getError_tel() {
            return error_tel;
        }

        public void setError_tel(String error_tel) {
            this.error_tel = error_tel;
        }

        public String getError_time() {
            return error_time;
        }

        public void setError_time(String error_time) {
            this.error_time = error_time;
        }

        public String getRepeat_shop() {
            return repeat_shop;
        }

        public void setRepeat_shop(String repeat_shop) {
            this.repeat_shop = repeat_shop;
        }

        public String getOther_error() {
            return other_error;
        }

        public void setOther_error(String other_error) {
            this.other_error = other_error;
        }

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public String getShopname() {
            return shopname;
        }

        public void setShopname(String shopname) {
            this.shopname = shopname;
        }

        public String getShopaddress() {
            return shopaddress;
        }

        public void setShopaddress(String shopaddress) {
            this.shopaddress = shopaddress;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getReportid() {
            return reportid;
        }

        public void setReportid(String reportid) {
            this.reportid = reportid;
        }

        public List<String> getError_arr() {
            return error_arr;
        }

        public void setError_arr(List<String> error_arr) {
            this.error_arr = error_arr;
        }

        public String getSubmittime() {
            return submittime;
        }

        public void setSubmittime(String submittime) {
            this.submittime = submittime;
        }

        public String getIs_deal() {
            return is_deal;
        }

        public void setIs_deal(String is_deal) {
            this.is_deal = is_deal;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIs_deal_info() {
            return is_deal_info;
        }

        public void setIs_deal_info(String is_deal_info) {
            this.is_deal_info = is_deal_info;
        }
    }
}
