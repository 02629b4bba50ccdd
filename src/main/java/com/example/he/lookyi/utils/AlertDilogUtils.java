/*
 * Shows one full-screen PopupWindow at a time, choosing its content by the `style` layout id: a
 * status message with a spinner or an icon, a two-button confirm dialog, or a one-button notice.
 * All popups share the static `popupWindow`, so `show` overwrites it and `dissmiss` closes
 * whichever popup was shown last. The listener stored by `setListener` is called by the confirm
 * button of the two-button style when `type` is not 0, so it has to be registered before that
 * button can be pressed. A `style` that matches no case inflates the layout but shows nothing.
 */
package com.example.he.lookyi.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.AddHeadPhotoActivity;
import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.interfaces.AlertDilogCallBack;

public class AlertDilogUtils {
    /**
     * Holds only the most recent popup, so `dissmiss` cannot reach one that an earlier `show` call
     * opened.
     */
    private static PopupWindow popupWindow;
    private static ActivityManager activityManager = ActivityManager.getInstance();
    /**
     * A single static slot: the last listener registered receives every confirm from the
     * two-button style.
     */
    private static AlertDilogCallBack callBack;

    /**
     * `type` is an icon drawable id for style one and a mode flag for style two; `protype` matters
     * only for style one; `view` only anchors `showAtLocation` to its window.
     */
    public static void show(final Activity activity, final String s, int type, int protype, int style, View view) {
        LayoutInflater factory = LayoutInflater.from(activity);
        // With a null parent, the root layout params from the XML are dropped, so the
        // PopupWindow's own width and height decide the size.
        View view1 = factory.inflate(style, null);
        switch (style) {
            case R.layout.alert_style_one:
                TextView content_tv = (TextView) view1.findViewById(R.id.alet_title);
                ImageView imageView = (ImageView) view1.findViewById(R.id.alert_show_icon);
                ProgressBar progressBar = (ProgressBar) view1.findViewById(R.id.alert_show_pro);
                content_tv.setText(s);
                // The icon is set even when the spinner is shown, so `type` must be a valid
                // drawable id in this style.
                imageView.setImageResource(type);
                // For example, `protype` 0 shows the spinner and hides the icon; 1 or any other
                // value does the opposite.
                if (protype == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                // The 600-pixel height and the screen width are replaced at once by MATCH_PARENT
                // on the next two lines, so the popup covers the whole window.
                popupWindow = new PopupWindow(view1, DisplayUtils.getWidthPx(activity), 600);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // On older Android releases a PopupWindow is closed by outside touches and the
                // back key only when a background drawable is set.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.layout.alert_style_two:
                TextView dilog_title = (TextView) view1.findViewById(R.id.fragment_dilog_title);
                RelativeLayout dilog_determine = (RelativeLayout) view1.findViewById(R.id.fragment_rl_determine);
                RelativeLayout dilog_cancle = (RelativeLayout) view1.findViewById(R.id.fragment_rl_cancel);
                RelativeLayout layout = (RelativeLayout) view1.findViewById(R.id.fragment_alert_rl);
                TextView cancelText = (TextView) view1.findViewById(R.id.cancel_text);
                TextView determineText = (TextView) view1.findViewById(R.id.determine_text);
                // Mode 0: cancel closes the calling activity and confirm goes to LoginActivity;
                // any other value relabels the buttons and hands confirm to the listener.
                if (type == 0) {
                    dilog_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The calling activity is popped before the popup is dismissed, so it
                            // must still be the one passed in as `activity`.
                            activityManager.popActivity(activity);
                            dissmiss();
                        }
                    });
                    dilog_determine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activityManager.startNextActivity(LoginActivity.class);
                            activityManager.popOtherActivity(MainActivity.class);//杀掉指定activity外的所有activity
                            dissmiss();
                        }
                    });
                } else {
                    // The labels are replaced only in this branch; mode 0 keeps whatever text the
                    // layout gives them.
                    cancelText.setText("否");
                    determineText.setText("是");
                    dilog_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dissmiss();

                        }
                    });
                    dilog_determine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // `callBack` is read when the button is clicked, not when the dialog
                            // is built, and it runs before the popup closes.
                            callBack.getResult();
                            dissmiss();
                        }
                    });
                }
                dilog_title.setText(s);
                // The same full-screen, focusable setup as style one.
                popupWindow = new PopupWindow(view1, DisplayUtils.getWidthPx(activity), 600);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.layout.alert_style_three:
                TextView dilogthree = (TextView) view1.findViewById(R.id.fragment_dilogthree_title);
                RelativeLayout dilog_determine_three = (RelativeLayout) view1.findViewById(R.id.fragment_rlthree_determine);
                TextView determine_btn = (TextView) view1.findViewById(R.id.fragment_determine_btn);
                // `s` is compared with `equals`, so it must not be null here; only the
                // registration-success text gets the photo-upload label.
                if(s.equals("注册成功")){
                    determine_btn.setText("上传头像");
                }else{
                    determine_btn.setText("确定");
                }

                dilogthree.setText(s);
                dilog_determine_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed before AddHeadPhotoActivity starts; every other
                        // message only closes it.
                        if(s.equals("注册成功")){
                            dissmiss();
                            activityManager.startNextActivity(AddHeadPhotoActivity.class);
                        }else{
                            dissmiss();
                        }

                    }
                });
                popupWindow = new PopupWindow(view1, DisplayUtils.getWidthPx(activity), 600);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Needs a prior `show`, because `popupWindow` stays null until the first popup is built.
     */
    public static void dissmiss() {
        popupWindow.dismiss();
    }

    public static void setListener(AlertDilogCallBack listener) {
        callBack = listener;
    }
}
