/*
 * Shows a three-page swipeable welcome guide and moves on to the main screen from a button on the
 * last page. init registers the activity with the shared activity manager. initDate builds one
 * full-size ImageView per image resource and hands them to the pager adapter, and initListener
 * wires the button. The page listener keeps the button visible only on the final page.
 */
package com.example.he.lookyi.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.WelcomeFragmentViewPagerAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.utils.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_welcome)
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    @ViewInject(R.id.fragment_welcome_viewpager)
    private ViewPager mViewPager;

    private List<View> mList;
    private WelcomeFragmentViewPagerAdapter mAdapter;
    @ViewInject(R.id.view_welcome_three_btn)
    private Button btn;

    /**
     * Page backgrounds in display order; initDate reads exactly three entries, so the array must
     * hold at least three.
     */
    private int[] images = {R.mipmap.iphone4_1,R.mipmap.iphone4_2,
            R.mipmap.iphone4_3};

    private ActivityManager activityManager = null;

    @Override
    public void init() {
        if(activityManager == null){
            activityManager = ActivityManager.getInstance();
        }
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {
        mList = new ArrayList<>();
        for(int i=0;i<3;i++){
            ImageView imageView = new ImageView(this);
            // -1 is MATCH_PARENT, so each image fills its page.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    -1,-1);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(images[i]);
            mList.add(imageView);
        }
        mAdapter = new WelcomeFragmentViewPagerAdapter(mList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initListener() {
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //点击欢迎页第三个界面的button按钮
        activityManager.startNextActivity(MainActivity.class);
        activityManager.popActivity(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The button is hidden first and shown again only when the last page (index 2 with three
        // pages) is selected, so swiping back hides it.
        btn.setVisibility(View.GONE);
        if(position == mList.size()-1){
            btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
