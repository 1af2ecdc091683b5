/*
 * Response body whose data is a list of SearchHelp entries, built through JsonResponseParser via
 * the xUtils annotation.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

// Shop titles suggested while typing a search.
@HttpResponse(parser = JsonResponseParser.class)
public class SearchHelpBean {
    private int ret;
    private String msg;
    private List<SearchHelp> data;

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

    public List<SearchHelp> getData() {
        return data;
    }

    public static class SearchHelp {
        /**
         * title is the only field, so an entry carries no shop id to link it to a shop.
         */
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
