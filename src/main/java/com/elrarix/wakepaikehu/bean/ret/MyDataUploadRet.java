/*
 * Upload reply: fileurl holds the location the server returns for the sent file, alongside ret and
 * msg; it is null if the body has no fileurl key.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MyDataUploadRet {
    private int ret;
    private String msg;
    private String fileurl;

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

    public String getFileurl() {
        return fileurl;
    }
}
