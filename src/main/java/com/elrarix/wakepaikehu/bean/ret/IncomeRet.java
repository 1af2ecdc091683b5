/*
 * Reply whose data is a list of Income records, each parsed by field name; ret and msg sit beside
 * it, and data is null rather than empty if the body leaves it out.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.Income;
import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class IncomeRet {
    private int ret;
    private String msg;
    private List<Income> data;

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

    public List<Income> getData() {
        return data;
    }
}
