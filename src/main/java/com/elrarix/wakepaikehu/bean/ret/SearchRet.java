/*
 * Search reply: the shops found are under list, and the body also returns city_id as an int with
 * lat and lon as strings; city_id is 0 and lat and lon null when those keys are absent.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Shop;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class SearchRet {
    private int ret;
    private String msg;
    private List<Shop> list;
    private int city_id;
    private String lat;
    private String lon;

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

    public List<Shop> getList() {
        return list;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
