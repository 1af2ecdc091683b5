/*
 * Reply whose data is a single Member object, not a list; data is null when the key is missing, so
 * Member fields should be read only after a null check.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Member;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MemberRet {
    private int ret;
    private String msg;
    private Member data;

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

    public Member getData() {
        return data;
    }
}
