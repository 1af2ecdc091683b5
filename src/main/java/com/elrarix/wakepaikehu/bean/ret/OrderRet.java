/*
 * Response envelope that JsonResponseParser fills for order listings: a status code and message,
 * the full order list, a second list named noList, and an int no. The two lists are held
 * separately. Nothing here derives one list from the other or ties no to the size of noList.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Order;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderRet {
    private int ret;
    private String msg;
    private List<Order> allList;
    private List<Order> noList;
    private int no;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public List<Order> getNoList() {
        return noList;
    }

    public void setNoList(List<Order> noList) {
        this.noList = noList;
    }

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

    public List<Order> getAllList() {
        return allList;
    }

    public void setAllList(List<Order> allList) {
        this.allList = allList;
    }
}
