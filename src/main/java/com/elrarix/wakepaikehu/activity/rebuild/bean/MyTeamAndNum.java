/*
 * Response body listing team members under data, each with id, nickname, face, jointime and
 * nextnum, built through JsonResponseParser via the xUtils annotation.
 */
package com.elrarix.wakepaikehu.activity.rebuild.bean;

import com.elrarix.wakepaikehu.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MyTeamAndNum {
    private int ret;
    private String msg;
    private List<TeamAndNum> data;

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

    public List<TeamAndNum> getData() {
        return data;
    }

    // jointime: epoch seconds; nextnum: members this one brought
    public static class TeamAndNum {
        private int id;
        private String nickname;
        private String face;
        /**
         * jointime and nextnum arrive as strings and must be parsed before formatting as a date or
         * counting.
         */
        private String jointime;
        private String nextnum;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getFace() {
            return face;
        }

        public String getJointime() {
            return jointime;
        }

        public String getNextnum() {
            return nextnum;
        }
    }
}
