/*
 * Reply whose Follow entries sit under the list key rather than data, so the field must stay named
 * list for Gson to find them; ret and msg come along as in the other replies.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.Follow;
import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class FollowRet {
    private int ret;
    private String msg;
    private List<Follow> list;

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

    public List<Follow> getList() {
        return list;
    }
}
