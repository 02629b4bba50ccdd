/*
 * Response model for one page of social posts, parsed by JsonResponseParser through @HttpResponse.
 * It carries only the list.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getSocialRelease 的返回：社会发布的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class SocialReleaseBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一条社会发布，release_time 为 yyyy-MM-dd
     */
    public static class ListBean {
        /**
         * id is the numeric key of a post in this list.
         */
        private int id;
        private String title;
        private String address;
        private String release_time;
        /**
         * date is a separate string from release_time, and its format is not given here.
         */
        private String date;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getRelease_time() {
            return release_time;
        }

        public String getDate() {
            return date;
        }
    }
}
