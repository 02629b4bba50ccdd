/*
 * Detail model for one social post, parsed by JsonResponseParser through @HttpResponse. All fields
 * are strings, with getters only.
 */
package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * /api/getSocialReleaseDetailedData 的返回：社会发布的详情
 */
@HttpResponse(parser = JsonResponseParser.class)
public class SocialInformationBean {
    private String status;
    private String msg;
    private String title;
    private String address;
    private String start_time;
    private String activity_category;
    /**
     * contract is a separate field from phone; both are passed through as sent.
     */
    private String contract;
    private String activity_remark;
    private String phone;
    /**
     * daily_wage is a string, like the member model's wage, so parse it before doing any
     * arithmetic.
     */
    private String daily_wage;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getActivity_category() {
        return activity_category;
    }

    public String getContract() {
        return contract;
    }

    public String getActivity_remark() {
        return activity_remark;
    }

    public String getPhone() {
        return phone;
    }

    public String getDaily_wage() {
        return daily_wage;
    }
}
