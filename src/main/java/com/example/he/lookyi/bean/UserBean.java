/*
 * Holds the JSON reply that JsonResponseParser turns into this type with Gson. Gson fills the
 * private fields by matching their names to JSON keys, so a field that is renamed stops receiving
 * its value. The getters only read back what parsing stored.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * /api/getMine 的返回：侧边栏和“我的”页的头像、昵称、账号、签名
 */
@HttpResponse(parser = JsonResponseParser.class)
public class UserBean {
    private String msg;
    /**
     * This nested object stays null when the reply has no such key, because Gson leaves absent
     * fields at their default.
     */
    private ArtistShortData artistShortData;

    public String getMsg() {
        return msg;
    }

    public ArtistShortData getArtistShortData() {
        return artistShortData;
    }

    /**
     * 当前用户的简要资料
     */
    public static class ArtistShortData {
        private String name;
        private String account;
        private String head_url;
        private String short_introduction;

        public String getName() {
            return name;
        }

        public String getAccount() {
            return account;
        }

        public String getHead_url() {
            return head_url;
        }

        public String getShort_introduction() {
            return short_introduction;
        }
    }
}
