/*
 * Response envelope that JsonResponseParser fills with a status code and a list of Referrals
 * entries.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Referrals;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ReferralsRet {
    private int ret;
    private List<Referrals> list;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<Referrals> getList() {
        return list;
    }

    public void setList(List<Referrals> list) {
        this.list = list;
    }

    /**
     * Joins ret and list for logging. The list prints through List.toString, so each element shows
     * through its own toString, and a null list prints as "null".
     */
    @Override
    public String toString() {
        return "ReferralsRet{" +
                "ret=" + ret +
                ", list=" + list +
                '}';
    }
}
