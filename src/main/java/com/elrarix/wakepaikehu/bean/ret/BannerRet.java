/*
 * Reply of the banner request: xUtils hands the body to JsonResponseParser, which fills ret, msg
 * and the list of Banner entries by field name.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BannerRet {
    private int ret;
    private String msg;
    private List<Banner> data;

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

    public List<Banner> getData() {
        return data;
    }

    /**
     * Static, so it holds no link to an enclosing BannerRet; each entry has just an image and a
     * weburl, both read-only.
     */
    public static class Banner {
        private String image;
        private String weburl;

        public String getImage() {
            return image;
        }

        public String getWeburl() {
            return weburl;
        }
    }
}
