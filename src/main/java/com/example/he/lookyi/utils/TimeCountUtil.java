/*
 * Runs a resend countdown on a TextView: each tick makes it unclickable and shows the whole
 * seconds left, with the first two characters in red. `onFinish` restores the send label and
 * clickability. The countdown starts only when the caller calls `start()`.
 */
package com.example.he.lookyi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TimeCountUtil extends CountDownTimer {
    private TextView textView;
    private Activity mActivity;
    public TimeCountUtil(Activity pAty, long millisInFuture, long countDownInterval,TextView pView) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        mActivity=pAty;
        textView=pView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        // Done on every tick, so the text cannot be tapped to resend until `onFinish` runs.
        textView.setClickable(false);
        // Integer division truncates: 59,800 ms left shows 59.
        textView.setText(millisUntilFinished / 1000 + "秒后可重发");
        Spannable span = new SpannableString(textView.getText().toString());//获取按钮的文字
        // Indices 0 to 2 cover two characters: both digits for 59, but the digit plus the next
        // character for a one-digit count such as 9.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//将倒计时时间显示为红色
        textView.setText(span);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {//计时完毕时触发
        textView.setText("发送验证码");
        textView.setClickable(true);
    }
}
