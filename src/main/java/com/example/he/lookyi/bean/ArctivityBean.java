/*
 * Response model for one page of activities, parsed by JsonResponseParser through the
 * @HttpResponse annotation when used as an xUtils result type. It has getters only, no setters, so
 * only the parser fills it.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/star/activity/list 的返回：明星活动的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ArctivityBean {
    /**
     * Each element describes one activity. The page holds no status field.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一个活动，time 为发布时间（秒）
     */
    public static class ListBean {
        private String cover_url;
        private String head_url;
        private String title;
        /**
         * The join and like counts are plain ints, while the other details are strings.
         */
        private int join_count;
        private String star_name;
        private String area;
        private int like_count;
        private String sentence;
        /**
         * The time is in seconds. Multiply it by 1000 before passing it to java.util.Date or a
         * millisecond formatter.
         */
        private long time;

        public String getCover_url() {
            return cover_url;
        }

        public String getHead_url() {
            return head_url;
        }

        public String getTitle() {
            return title;
        }

        public int getJoin_count() {
            return join_count;
        }

        public String getStar_name() {
            return star_name;
        }

        public String getArea() {
            return area;
        }

        public int getLike_count() {
            return like_count;
        }

        public String getSentence() {
            return sentence;
        }

        public long getTime() {
            return time;
        }
    }
}
