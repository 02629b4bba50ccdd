/*
 * Response model for one page of an artist's posts, parsed by JsonResponseParser through
 * @HttpResponse. It exposes status plus the list, with getters only.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getArtistWeibo 的返回：艺人动态的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class FriendsCommentBean {
    private String status;
    private List<ListBean> list;

    public String getStatus() {
        return status;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一条动态，img_url 为配图地址
     */
    public static class ListBean {
        private String name;
        private String head_url;
        private String content;
        /**
         * release_time is a string, unlike the long seconds field in ArctivityBean, so the two
         * need different handling.
         */
        private String release_time;
        /**
         * Each post can carry a different number of picture URLs, including none.
         */
        private List<String> img_url;

        public String getName() {
            return name;
        }

        public String getHead_url() {
            return head_url;
        }

        public String getContent() {
            return content;
        }

        public String getRelease_time() {
            return release_time;
        }

        public List<String> getImg_url() {
            return img_url;
        }
    }
}
