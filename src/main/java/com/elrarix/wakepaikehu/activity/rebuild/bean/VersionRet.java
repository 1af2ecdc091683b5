/*
 * Response for the version check, built by JsonResponseParser through the xUtils @HttpResponse
 * annotation; besides ret and msg it carries the newest version and its download url, both
 * read-only.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

// Newest app version ("a.b.c") and the url of its file.
@HttpResponse(parser = JsonResponseParser.class)
public class VersionRet {
    private int ret;
    private String msg;
    /**
     * Compare versions part by part as numbers, because plain string order puts "1.10.0" before
     * "1.9.0".
     */
    private String version;
    private String url;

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

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
