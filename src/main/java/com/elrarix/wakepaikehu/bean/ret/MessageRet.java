/*
 * Response envelope that the xUtils HTTP layer fills through JsonResponseParser, giving a status
 * code, a system object and a list of messages.
 */
package com.elrarix.wakepaikehu.bean.ret;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;
import com.elrarix.wakepaikehu.bean.Message;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MessageRet {
    private int ret;
    /**
     * Fully qualified so the app's System bean is not confused with java.lang.System, which every
     * class imports implicitly.
     */
    private com.elrarix.wakepaikehu.bean.System system;
    private List<Message> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public com.elrarix.wakepaikehu.bean.System getSystem() {
        return system;
    }

    public void setSystem(com.elrarix.wakepaikehu.bean.System system) {
        this.system = system;
    }

    public List<Message> getData() {
        return data;
    }

    public void setData(List<Message> data) {
        this.data = data;
    }
}
