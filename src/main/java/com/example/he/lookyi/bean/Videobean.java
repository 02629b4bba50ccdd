/*
 * Maps a reply that holds two lists into typed beans through Gson and JsonResponseParser. Each
 * list element becomes a TopListBean or a ListBean, according to the generic type of its field.
 * The field names mirror the JSON keys, including the snake_case ones, so they must keep exactly
 * these spellings.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getArtistShow 的返回：topList 为轮播和推荐，list 为分页的作品
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Videobean {
    /**
     * This is null rather than empty when the reply lacks the key, since Gson leaves absent fields
     * at their default.
     */
    private List<TopListBean> topList;
    private List<ListBean> list;

    public List<TopListBean> getTopList() {
        return topList;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 推荐作品，uid 为字符串（作为 extra 传给 VideoShowActivity）
     */
    public static class TopListBean {
        private String cover_url;
        private String title;
        private String name;
        private String uid;
        private String polyv_id;

        public String getCover_url() {
            return cover_url;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        public String getPolyv_id() {
            return polyv_id;
        }
    }

    /**
     * 分页的作品
     */
    public static class ListBean {
        private String cover_url;
        private String title;
        private String name;
        /**
         * Unlike TopListBean.uid, this is an int, so the JSON value here is read as a number and
         * not kept as text.
         */
        private int uid;
        private String polyv_id;

        public String getCover_url() {
            return cover_url;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public int getUid() {
            return uid;
        }

        public String getPolyv_id() {
            return polyv_id;
        }
    }
}
