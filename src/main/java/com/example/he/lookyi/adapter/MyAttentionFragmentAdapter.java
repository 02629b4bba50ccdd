/*
 * Turns followed-user entries (MyAttentionBean.ListBean) into list rows that show name, follower
 * count, area and a circular head image, and reuses rows through a tagged view holder. Tapping the
 * attention button opens a confirm dialog. On confirmation the handler signs the uid and token
 * with SecureUtil and posts all three to the unFollow endpoint. If the JSON status is "ok", it
 * removes the entry at that position and refreshes the list. Tapping the other layout opens the
 * user's profile by uid. setView has to run before any confirmation, because it supplies the
 * activity, the dialog anchor and the preferences that hold the token.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.UserInformationActivity;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.MyAttentionBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.AlertDilogCallBack;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的关注的adapter
 */
public class MyAttentionFragmentAdapter extends LookYiBaseAdapter {
    /**
     * Replaced on every getView call, so the click handlers look up their entry in mList by
     * position.
     */
    private MyAttentionBean.ListBean listBean = null;
    /**
     * Every head image is cropped to a circle and cached in memory.
     */
    private ImageOptions options = null;
    private ActivityManager activityManager = null;
    private LinearLayout fragment_myattention_ll;
    private Activity activity;
    /**
     * Assigned only in setView; the confirm handler reads the login token from it.
     */
    private SharePreferenceUtil sp;

    public MyAttentionFragmentAdapter(List mList) {
        super(mList);
        activityManager = ActivityManager.getInstance();
        options = new ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true)
                .build();
    }

    /**
     * Stores the dialog anchor and context, and fetches the preferences singleton that the
     * unfollow request takes its token from.
     */
    public void setView(LinearLayout fragment_myattention_ll, Activity activity) {
        this.fragment_myattention_ll = fragment_myattention_ll;
        this.activity = activity;
        sp = SharePreferenceUtil.getInstance();
    }

    /**
     * Appends to the current entries; unlike setList, it clears nothing.
     */
    public void addList(List mList) {
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    /**
     * Clears and then refills the list object the base adapter already holds, so the argument is
     * only copied from and is not kept.
     */
    public void setList(List<MyAttentionBean.ListBean> mList) {
        this.mList.clear();
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listBean = (MyAttentionBean.ListBean) mList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Same inflate-and-tag row reuse as the other list adapters; a null parent leaves the
            // root layout params unresolved.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_myattention_lv_item, null);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.fragment_tv_usernmae);
            viewHolder.fans_num = (TextView) convertView.findViewById(R.id.fragment_tv_fansnums);
            viewHolder.user_address = (TextView) convertView.findViewById(R.id.fragment_tv_fans);
            viewHolder.user_headicon = (ImageView) convertView.findViewById(R.id.user_fragment_head);
            viewHolder.rl_attention = (RelativeLayout) convertView.findViewById(R.id.fragment_rl_attention);
            viewHolder.activity_attention_rl = (RelativeLayout) convertView.findViewById(R.id.activity_attention_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fans_num.setText(String.valueOf(listBean.getFansCount()));
        viewHolder.user_name.setText(listBean.getName());
        // String.valueOf turns a null area into the text "null" instead of throwing.
        viewHolder.user_address.setText(String.valueOf(listBean.getArea()));
        // A null head URL shows the bundled icon; any other value is formatted by ImageUtils and
        // loaded with the circular options.
        if (listBean.getHead_url() == null) {
            viewHolder.user_headicon.setImageResource(R.mipmap.user_headicon);
        } else {
            //工具绑定网络头像
            x.image().bind(viewHolder.user_headicon, ImageUtils.formatPath(listBean.getHead_url()), options);
        }

        // Rebound on every getView call, so the handler captures the position this row currently
        // shows.
        viewHolder.rl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation on the activity from setView, anchored to
                // fragment_myattention_ll.
                AlertDilogUtils.show(activity, "确定取消关注", 1, 0, R.layout.alert_style_two, fragment_myattention_ll);
                // The callback is registered through a static setter just after the dialog is
                // shown, and getResult runs the unfollow request once the user confirms.
                AlertDilogUtils.setListener(new AlertDilogCallBack() {
                    @Override
                    public void getResult() {

                        Map<String ,String> map = new HashMap<>();

                        // The uid is read when the user confirms, from the position captured at
                        // bind time.
                        String uid = String.valueOf(((MyAttentionBean.ListBean) mList.get(position)).getUid());
                        map.put("uid", uid);
                        map.put("token", sp.getToken());
                        // The map holds the same uid and token that are added as body parameters
                        // below, so the sign covers exactly the values being sent.
                        String sign = SecureUtil.getSign(map);
                        String url = Constant.HOST + "/api/unFollow";
                        RequestParams requestParams = new RequestParams(url);
                        requestParams.addBodyParameter("uid", String.valueOf(((MyAttentionBean.ListBean) mList.get(position)).getUid()));
                        requestParams.addBodyParameter("token", sp.getToken());
                        requestParams.addBodyParameter("sign", sign);
                        // The reply is parsed as JSON, and only a "status" equal to the string
                        // "ok" counts as success.
                        XHttpUtils.doPost(requestParams, new ResultCallBack() {
                            @Override
                            public void getResult(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // If "status" is missing, get throws JSONException, which goes
                                    // to the catch below and shows no toast.
                                    if ((object.get("status")).equals("ok")) {
                                        // Removes by the position captured at bind time;
                                        // re-rendering shifts every later row up by one.
                                        mList.remove(position);
                                        notifyDataSetChanged();

                                    } else {
                                        // Any other status leaves the list as it is and shows a
                                        // short failure toast.
                                        Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply is only logged, and the list is left
                                    // unchanged.
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                });
            }
        });
        //跳转到个人信息

        viewHolder.activity_attention_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen receives the uid as a string under the key "uid", read from
                // mList when the row is clicked.
                Bundle bundle = new Bundle();
                bundle.putString("uid", String.valueOf(((MyAttentionBean.ListBean) mList.get(position)).getUid()));
                activityManager.startNextActivitywithBundle(UserInformationActivity.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views, so a recycled row needs no further lookups.
     */
    private class ViewHolder {
        private TextView user_name;
        private TextView fans_num;
        private TextView user_address;
        private ImageView user_headicon;
        private RelativeLayout rl_attention;
        private RelativeLayout activity_attention_rl;

    }
}
