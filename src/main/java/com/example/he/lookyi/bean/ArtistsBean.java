/*
 * Response model for one page of artists, parsed by JsonResponseParser through @HttpResponse. It
 * carries only the list and exposes getters only.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getIndexArtist 的返回：艺人列表的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ArtistsBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一个艺人，type 0 为个人，last_login 为最后登录时间（秒，数字字符串）
     */
    public static class ListBean {
        /**
         * uid is the numeric user id. The other user lists in this package use it as well.
         */
        private int uid;
        private String name;
        private String head_url;
        /**
         * Only 0 is given a meaning, individual; other values are not defined here.
         */
        private int type;
        /**
         * fansCount is camelCase, unlike the snake_case fields around it.
         */
        private int fansCount;
        private String introduce;
        private String area;
        /**
         * This is a string of seconds: parse it with Long.parseLong, then multiply by 1000 for a
         * millisecond time.
         */
        private String last_login;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getHead_url() {
            return head_url;
        }

        public int getType() {
            return type;
        }

        public int getFansCount() {
            return fansCount;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getArea() {
            return area;
        }

        public String getLast_login() {
            return last_login;
        }
    }
}
