/*
 * Model shared by the follow and fans lists, parsed by JsonResponseParser through @HttpResponse.
 * Both lists use the same item fields, along with status and msg.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * /api/getMyFollow、/api/getMyFans 的返回：关注或粉丝列表的一页
 */
@HttpResponse(parser = JsonResponseParser.class)
public class MyAttentionBean {
    private String status;
    private String msg;
    private List<ListBean> list;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 列表中的一个用户
     */
    public static class ListBean {
        /**
         * uid has the same meaning as in ArtistsBean.ListBean.
         */
        private int uid;
        private String name;
        private String head_url;
        private String area;
        private int fansCount;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getHead_url() {
            return head_url;
        }

        public String getArea() {
            return area;
        }

        public int getFansCount() {
            return fansCount;
        }
    }
}
