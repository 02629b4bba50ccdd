/*
 * Detail model for one member post, parsed by JsonResponseParser through @HttpResponse. It has
 * status and msg alongside the post fields, with getters only.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * /api/getMemberReleaseData 的返回：会员发布的详情
 */
@HttpResponse(parser = JsonResponseParser.class)
public class MemberInformationBean {
    private String status;
    private String msg;
    private String title;
    private String region;
    private String start_time;
    private String end_time;
    private String type;
    private String contacts;
    private String phone;
    private String qq;
    /**
     * The wage, times and height are strings and are shown as sent.
     */
    private String daily_wage;
    /**
     * count is the only numeric field in this model.
     */
    private int count;
    private String gender;
    private String height;
    private String deadline;
    private String activity_remark;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType() {
        return type;
    }

    public String getContacts() {
        return contacts;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getDaily_wage() {
        return daily_wage;
    }

    public int getCount() {
        return count;
    }

    public String getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getActivity_remark() {
        return activity_remark;
    }
}
