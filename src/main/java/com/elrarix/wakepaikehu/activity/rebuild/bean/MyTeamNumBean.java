/*
 * Response body whose data is a single TeamNum object holding two totals, unlike the list-shaped
 * beans.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MyTeamNumBean {
    private int ret;
    private String msg;
    private TeamNum data;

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

    public TeamNum getData() {
        return data;
    }

    public static class TeamNum {
        /**
         * Both totals are strings, so callers must parse them before any arithmetic.
         */
        private String total1;
        private String total2;

        public String getTotal1() {
            return total1;
        }

        public String getTotal2() {
            return total2;
        }
    }
}
