/*
 * Response body listing one level of regions under data, as id and name pairs, built through
 * JsonResponseParser via the xUtils annotation.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

// Provinces, cities or counties.
@HttpResponse(parser = JsonResponseParser.class)
public class LocationBean {
    private int ret;
    private String msg;
    private List<Address> data;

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

    public List<Address> getData() {
        return data;
    }

    public static class Address {
        /**
         * id is an int here, unlike CouponBean's string id.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
