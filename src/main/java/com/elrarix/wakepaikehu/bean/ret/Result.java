/*
 * Reply with ret and msg plus two optional extras, an id string and a Total object, each null when
 * the body leaves it out.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

// Plain answer; id: the city id found for a name; data: team sizes.
@HttpResponse(parser = JsonResponseParser.class)
public class Result {
    private int ret;
    private String msg;
    private String id;
    private Total data;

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

    public String getId() {
        return id;
    }

    public Total getData() {
        return data;
    }

    /**
     * Static nested pair of strings; total1 and total2 stay text, so sums or comparisons need
     * parsing first.
     */
    public static class Total {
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
