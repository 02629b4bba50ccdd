package com.example.he.lookyi.bean;

import com.example.he.lookyi.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * /api/getUserIndex 的返回：艺人主页资料，is_fans 表示当前用户是否已关注
 */
@HttpResponse(parser = JsonResponseParser.class)
public class PerformerBean {
    private String status;
    private String msg;
    private String head_url;
    private String introduction;
    private String name;
    private String blood_type;
    private String stature;
    private String weight;
    private String birthday;
    private String xinzuo;
    private String age;
    private String bust;
    private String waist;
    private String hips;
    private String school_name;
    private String school_record;
    private String year;
    private String price;
    private String skill;
    private String job;
    private String prize_history;
    private String top_prize;
    private String show_history;
    private boolean is_fans;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getHead_url() {
        return head_url;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getName() {
        return name;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public String getStature() {
        return stature;
    }

    public String getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getXinzuo() {
        return xinzuo;
    }

    public String getAge() {
        return age;
    }

    public String getBust() {
        return bust;
    }

    public String getWaist() {
        return waist;
    }

    public String getHips() {
        return hips;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSchool_record() {
        return school_record;
    }

    public String getYear() {
        return year;
    }

    public String getPrice() {
        return price;
    }

    public String getSkill() {
        return skill;
    }

    public String getJob() {
        return job;
    }

    public String getPrize_history() {
        return prize_history;
    }

    public String getTop_prize() {
        return top_prize;
    }

    public String getShow_history() {
        return show_history;
    }

    public boolean isIs_fans() {
        return is_fans;
    }
}
