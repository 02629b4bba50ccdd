/*
 * Shows one user's profile screen, with a square header picture, name, introduction and a
 * horizontal strip of photo thumbnails. init reads the "uid" extra and works out the sizes, then
 * initDate sends two signed POST requests, one for basic info and one for the first photo page,
 * and fills the views from the callbacks. Clicks on the strip, the header picture and the buttons
 * open other screens through the shared ActivityManager, passing the uid along. init must run
 * before initDate, because the requests and image options read uid, itemWidht and imageOptions.
 */
package com.example.he.lookyi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_user_imfornation)
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.fragment_iv_big)
    private ImageView iv_big;

    @ViewInject(R.id.fragment_userimfornation_iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.userinformation_fragment_iv_chat)
    private ImageView iv_chat;

    @ViewInject(R.id.fragment_tv_username)
    private TextView tv_username;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.fragment_one_rl_btn)
    private RelativeLayout rl_one;

    @ViewInject(R.id.fragment_two_rl_btn)
    private RelativeLayout rl_two;

    @ViewInject(R.id.fragment_three_rl_btn)
    private RelativeLayout rl_three;

    /**
     * Loop index for building the strip, kept as a field and not a local variable.
     */
    private int i;
    /**
     * Number of tiles in the strip, photos plus one trailing "more" tile, set in the photo
     * callback.
     */
    private int count = 0;
    private int mScreenWidth; //屏幕宽度
    private RelativeLayout.LayoutParams layoutParams; //适配用
    /**
     * Side length in px of each square thumbnail, worked out in init.
     */
    private int itemWidht; //适配用
    private ActivityManager activityManager = null;
    private String uid;
    /**
     * Introduction text copied from tv_title once basic info arrives; it stays null until then and
     * is passed to FriendsCommentActivity.
     */
    private String title;
    private ImageOptions imageOptions = null;

    @ViewInject(R.id.fragment_mRadioGroup_content)
    private LinearLayout mRadioGroup_content; //图片列表

    @ViewInject(R.id.mColumnHorizontalScrollView)
    private HorizontalScrollView horizontalScrollView;

    @Override
    public void init() {

        activityManager = ActivityManager.getInstance();
        // Registers this screen so that popActivity in onClick can close it later.
        activityManager.pushActivity(this);
        mScreenWidth = DisplayUtils.getWidthPx(this);

        //图片适配
        layoutParams = (RelativeLayout.LayoutParams) iv_big.getLayoutParams();
        // Sets the header picture's height to the screen width, so it shows as a square across the
        // full width.
        layoutParams.height = mScreenWidth;
        iv_big.setLayoutParams(layoutParams);
        // About four tiles across, minus a quarter of a 25dp allowance each for margins; for
        // example, a 1080 px screen with 25dp converting to 75 px gives 270 - 18 = 252 (75/4 is
        // integer division).
        itemWidht = mScreenWidth / 4 - DisplayUtils.dip2px(this, 25.0F) / 4;

        // Needs a "uid" String extra; with no extras at all, getExtras() returns null and this
        // line throws.
        uid = (String) getIntent().getExtras().get("uid");

        // These options crop and scale to an itemWidht square, and are used here only for the
        // header picture; the thumbnails bind without them.
        imageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setCrop(true)
                .setSize(itemWidht, itemWidht)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //拉伸铺满
                .build();
    }

    @Override
    public void initDate() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // The sign is computed over the same uid that is sent, and goes with it as the "sign" body
        // parameter.
        String result = SecureUtil.getSign(map);
        RequestParams params = new RequestParams(Constant.HOST + "/api/getBasicInfo");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", result);

        XHttpUtils.doPost(params, new ResultCallBack() {
            @Override
            public void getResult(String result) {

                Log.d("1000", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // The views are updated only when status equals "ok"; any other status leaves
                    // them unchanged.
                    if (jsonObject.get("status").equals("ok")) {

                        //设置用户名
                        tv_username.setText(String.valueOf(jsonObject.get("name")));
                        // A JSON null or missing introduction shows as an empty string instead of
                        // the text "null".
                        if (jsonObject.isNull("introduce")) {
                            tv_title.setText("");
                        } else {
                            tv_title.setText(String.valueOf(jsonObject.get("introduce")));
                        }

                        // Read back from the view so title matches what is shown, including the
                        // empty case.
                        title = tv_title.getText().toString();

                        //设置主视图画像
                        x.image().bind(iv_big, ImageUtils.formatPath(String.valueOf(jsonObject.get("head_url"))), imageOptions);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //获取图片数据
        Map<String, String> mapTop = new HashMap<>();
        mapTop.put("uid", uid);
        // The strip always asks for page 1; later pages are left to UserPhotoActivity.
        mapTop.put("page", String.valueOf(1));
        String resultTop = SecureUtil.getSign(mapTop);
        RequestParams paramsTop = new RequestParams(Constant.HOST + "/api/getUserPhoto");
        paramsTop.addBodyParameter("uid", uid);
        paramsTop.addBodyParameter("page", String.valueOf(1));
        paramsTop.addBodyParameter("sign", resultTop);

        XHttpUtils.doPost(paramsTop, new ResultCallBack() {
            @Override
            public void getResult(String result) {
                try {
                    JSONObject jsonObjectTop = new JSONObject(result);

                    //返回的图片列表
                    JSONArray jsonAray = jsonObjectTop.getJSONArray("list");
                    mRadioGroup_content.removeAllViews();

                    // Caps the strip at seven photos plus the "more" tile: 10 photos gives count
                    // 8, 3 photos gives count 4, 0 photos gives count 1.
                    if (jsonAray.length() >= 7) {
                        count = 8;
                    } else {
                        count = jsonAray.length() + 1;
                    }


                    // Builds the strip only when there is at least one photo; with an empty list
                    // it hides the strip container.
                    if (count - 1 > 0) {
                        for (i = 0; i < count; i++) {
                            // The last position is the "more" tile, so for count 8 the photos fill
                            // i 0 to 6 and i 7 gets the tile.
                            if (i == count - 1) {
                                View view = LayoutInflater.from(UserInformationActivity.this).inflate(R.layout.view_more_photo, null);
                                ImageView moreImagView = (ImageView) view.findViewById(R.id.icon_more_photo);

                                RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(itemWidht, itemWidht);
                                // Only the first thumbnail gets a left margin, so neighbouring
                                // tiles are spaced 5 px apart and not 10.
                                moreParams.setMargins(0, 5, 5, 5);
                                moreImagView.setLayoutParams(moreParams);

                                moreImagView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("uid", uid);
                                        // Opens the paged full photo list for the same user.
                                        activityManager.startNextActivitywithBundle(UserPhotoActivity.class, bundle);
                                    }
                                });

                                mRadioGroup_content.addView(view);
                            } else {

                                JSONObject itemObject = jsonAray.getJSONObject(i);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidht, itemWidht);
                                if (i == 0) {
                                    params.setMargins(5, 5, 5, 5);
                                } else {
                                    params.setMargins(0, 5, 5, 5);
                                }

                                ImageView itemImageView = new ImageView(UserInformationActivity.this);
                                // The view id stores the photo's index in jsonAray, and the click
                                // handler uses it to look the photo up again.
                                itemImageView.setId(i);
                                itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                x.image().bind(itemImageView, ImageUtils.formatPath(String.valueOf(itemObject.get("photo_url"))));
                                itemImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Reloads the header picture with the tapped photo,
                                            // without the square-crop imageOptions.
                                            JSONObject itemObj = jsonAray.getJSONObject(v.getId());
                                            x.image().bind(iv_big, ImageUtils.formatPath(String.valueOf(itemObj.get("photo_url"))));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Adds the view at index i, which matches the order of the loop.
                                mRadioGroup_content.addView(itemImageView, i, params);
                            }
                        }
                    } else {
                        mRadioGroup_content.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        // rl_three gets this listener too, but onClick has no case for its id, so its clicks reach
        // default and do nothing.
        rl_one.setOnClickListener(this);
        rl_two.setOnClickListener(this);
        rl_three.setOnClickListener(this);
        iv_big.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_one_rl_btn:
                Bundle onebundle = new Bundle();
                onebundle.putString("uid", uid);
                activityManager.startNextActivitywithBundle(WorksActivity.class, onebundle);
                break;

            case R.id.fragment_two_rl_btn:
                Bundle friendBundle = new Bundle();
                friendBundle.putString("uid", uid);
                // title may still be null if the basic-info response has not been handled yet.
                friendBundle.putString("title", title);
                activityManager.startNextActivitywithBundle(FriendsCommentActivity.class, friendBundle);
                break;
            case R.id.fragment_userimfornation_iv_back:
                // Closes this screen through the ActivityManager that it was pushed onto in init.
                activityManager.popActivity(this);
                break;

            case R.id.fragment_iv_big:
                Bundle bundle = new Bundle();
                // PerformerActivity gets the uid under the key "id" instead of "uid".
                bundle.putString("id", uid);
                activityManager.startNextActivitywithBundle(PerformerActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
