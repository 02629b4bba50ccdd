/*
 * Response model for one page of member posts, parsed by JsonResponseParser through @HttpResponse.
 * It carries only the list.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getMemberRelease 的返回：会员发布的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class MembersBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一条会员发布，time 为 yyyy-MM-dd
     */
    public static class ListBean {
        /**
         * The numeric id identifies the post within the list.
         */
        private int id;
        private String title;
        private String area;
        private String time;
        /**
         * like and disLike are separate int counts.
         */
        private int like;
        private int disLike;
        private String head_url;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getArea() {
            return area;
        }

        public String getTime() {
            return time;
        }

        public int getLike() {
            return like;
        }

        public int getDisLike() {
            return disLike;
        }

        public String getHead_url() {
            return head_url;
        }
    }
}
