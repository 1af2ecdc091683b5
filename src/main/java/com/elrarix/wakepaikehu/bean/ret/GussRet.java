/*
 * Reply of a shop-list request, read by NearbyFragment: ret 1 means the page in list is shown, any
 * other ret has msg shown as a toast, and an empty list on a later page is reported as the end.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Shop;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

// Shops of a list page; hotTop: the hot search words.
@HttpResponse(parser = JsonResponseParser.class)
public class GussRet {
    private int ret;
    private String msg;
    private List<Shop> list;
    private List<String> hotTop;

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

    public List<String> getHotTop() {
        return hotTop;
    }
}
