/*
 * Another user's profile: inherits every CurrentUserBean field and adds msg and is_fans.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * /api/getUserIndex 的返回：与我的资料相同的字段，另有 msg 和 is_fans（当前用户是否已关注）
 */
@HttpResponse(parser = JsonResponseParser.class)
public class PerformerBean extends CurrentUserBean {
    private String msg;
    /**
     * is_fans is false when the field is absent.
     */
    private boolean is_fans;

    public String getMsg() {
        return msg;
    }

    public boolean isIs_fans() {
        return is_fans;
    }
}
