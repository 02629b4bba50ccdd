/*
 * Drives the app's account screens through AppDriver the way a user taps them, then checks toasts,
 * pop-up text, saved preferences and which activity is on top. JUnit builds a new test instance
 * per method, so each test gets a fresh driver, walks from the launcher to MainActivity and on to
 * LoginActivity, then types into fields and clicks, with the main looper running between steps.
 * Pop-up text is read from the latest PopupWindow Robolectric recorded. SMS codes are read back
 * from the API server's record of the last code per number, so a test can type either the real
 * code or one sure to differ.
 */
package com.example.he.lookyi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.he.lookyi.activity.AddHeadPhotoActivity;
import com.example.he.lookyi.activity.DynamicActivity;
import com.example.he.lookyi.activity.ForgetPassWordActivity;
import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.PassWordRestActivity;
import com.example.he.lookyi.activity.RegisterActivity;
import com.example.he.lookyi.activity.RegisterSelectActivity;
import com.example.he.lookyi.activity.ServiceContractActivity;
import com.example.he.lookyi.activity.SettingActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.utils.SharePreferenceUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in, SMS log-in, register, forgotten password and log-out, run as a user runs them.
 * 13800000017 is the seed user whose password the forgotten-password job changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Token value the tests treat as logged out: the saved token is compared to it before login,
     * after a failed login and after log-out.
     */
    private static final String LOGGED_OUT = "token超时失效";
    /**
     * The constructor calls server(), so every test instance goes through ApiServer.start again,
     * including after a test that stopped the server.
     */
    private final AppDriver d = new AppDriver();

    /** Registering and a new password change the stand-in's data: the classes after this one start from the seed. */
    @AfterClass
    public static void seed() {
        // Runs once, after every test of the class has finished.
        AppDriver.server().stop();
    }

    /** From the start to LoginActivity, through the user tab's 设置 row while logged out. */
    private LoginActivity toLogin() {
        // Tab index 4 is the user tab; while logged out its setting row opens LoginActivity, while
        // logged in it opens SettingActivity, as the log-out test shows.
        MainActivity main = d.toMain();
        d.tab(main, 4);
        d.click(main.findViewById(R.id.user_fragment_rl_setting));
        return d.waitFor(LoginActivity.class, 3000);
    }

    /**
     * Fills a field with setText, so text watchers fire but no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric keeps the last PopupWindow the app created even after it is dismissed, which is
     * why shown() also checks isShowing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text of the pop-up on show, or null. */
    private static String shown() {
        PopupWindow w = popup();
        if (w == null || !w.isShowing()) {
            return null;
        }
        // Two pop-up layouts are read: one titled by alet_title, the other by
        // fragment_dilogthree_title; the first id found is used.
        TextView t = (TextView) w.getContentView().findViewById(R.id.alet_title);
        return (t != null ? t : (TextView) w.getContentView().findViewById(R.id.fragment_dilogthree_title)).getText().toString();
    }

    /** Runs the app until the pop-up shows this text. */
    private void popupShows(final String text) {
        // Calling equals on the expected text means a null from shown() simply counts as not yet,
        // and polling goes on for up to 10 s.
        d.until(10000, () -> text.equals(shown()));
    }

    /** Taps the one button of a 确定-style pop-up. */
    private void confirm() {
        // Valid only while a pop-up holding fragment_rlthree_determine is on screen; click() fails
        // if that view takes no clicks.
        d.click(popup().getContentView().findViewById(R.id.fragment_rlthree_determine));
    }

    private void submitExpecting(Activity a, int button, String toast) {
        // Clearing recorded toasts first ties the assertion to this click, so a toast from an
        // earlier click cannot pass the check.
        ShadowToast.reset();
        // click() runs a single 100 ms looper step, so the form's check and its toast must happen
        // within that step.
        d.click(a.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Does not wait for a result: callers follow it with popupShows or waitFor.
     */
    private void logInOn(LoginActivity login, String account, String password) {
        type(login, R.id.fragment_login_et_phone, account);
        type(login, R.id.fragment_login_et_password, password);
        d.click(login.findViewById(R.id.fragment_login_iv_btn));
    }

    /**
     * mSlidingMenu is a static field of MainActivity, so the avatar is read without an activity
     * reference; R.mipmap.picture is its logged-out image.
     */
    private static ImageView slidingAvatar() {
        return (ImageView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_profile_image);
    }

    @Test
    public void logInSavesTheSessionAndShowsTheUserOnTheTabAndTheSlidingMenu() {
        LoginActivity login = toLogin();
        // An empty account is reported before an empty password, so the second toast needs only
        // the phone filled in.
        submitExpecting(login, R.id.fragment_login_iv_btn, "用户名不能为空");
        type(login, R.id.fragment_login_et_phone, "13800000001");
        submitExpecting(login, R.id.fragment_login_iv_btn, "密码不能为空");

        // Wrong password first: the error pop-up closes by itself, LoginActivity stays on top and
        // no token is saved.
        logInOn(login, "13800000001", "654321");
        popupShows("用户名或密码错误");
        d.until(5000, () -> shown() == null);
        assertSame(login, d.top());
        assertEquals(LOGGED_OUT, SharePreferenceUtil.getInstance().getToken());

        logInOn(login, "13800000001", "123456");
        popupShows("登录成功");
        MainActivity main = d.waitFor(MainActivity.class, 5000);
        // The nickname fills loignid only once profile data arrives after login, so it is polled
        // rather than read at once.
        d.until(5000, () -> "林晓月".equals(text(main, R.id.loignid)));
        assertEquals("13800000001", text(main, R.id.user_fragment_tv_account));
        assertEquals("跳舞让我自由", text(main, R.id.user_fragment_tv_signature));
        assertNotEquals(LOGGED_OUT, SharePreferenceUtil.getInstance().getToken());
        assertEquals("13800000001", SharePreferenceUtil.getInstance().getAccount());
        // Passes as soon as the avatar drawable no longer comes from R.mipmap.picture, including
        // one not built from any resource.
        d.until(5000, () -> shadowOf(slidingAvatar().getDrawable()).getCreatedFromResId() != R.mipmap.picture);
    }

    @Test
    public void smsLogInSendsACodeCountsDownAndLogsInWithThatCodeOnly() {
        d.click(toLogin().findViewById(R.id.fragment_login_tv_dynamiclogin));
        DynamicActivity dynamic = d.waitFor(DynamicActivity.class, 3000);
        TextView send = (TextView) dynamic.findViewById(R.id.activity_dynamic_tv_send);
        // Ten digits starting with 2: refused by a pop-up shown within the click's single step.
        type(dynamic, R.id.activity_dynamic_et_phone, "2380000001");
        d.click(send);
        assertEquals("请输入正确的号码", shown());
        confirm();

        type(dynamic, R.id.activity_dynamic_et_phone, "13800000013");
        d.click(send);
        // While counting down, the label ends in 秒后可重发 and the button no longer takes clicks.
        d.until(5000, () -> send.getText().toString().endsWith("秒后可重发"));
        assertFalse(send.isClickable());
        String code = AppDriver.server().sms().lastCode("13800000013");

        // Picks a code that cannot match: 000000, or 111111 if the server happened to send 000000.
        type(dynamic, R.id.activity_dynamic_code_et, code.equals("000000") ? "111111" : "000000");
        d.click(dynamic.findViewById(R.id.activity_dynamic_rl_btn));
        popupShows("正在登录");
        d.until(6000, () -> shown() == null);
        // One more second after the pop-up closes, so the error toast and any activity change have
        // happened before the checks.
        d.settle(1000);
        assertSame(dynamic, d.top());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGGED_OUT, SharePreferenceUtil.getInstance().getToken());

        type(dynamic, R.id.activity_dynamic_code_et, code);
        d.click(dynamic.findViewById(R.id.activity_dynamic_rl_btn));
        popupShows("登录成功");
        MainActivity main = d.waitFor(MainActivity.class, 6000);
        d.tab(main, 4);
        d.until(5000, () -> "13800000013".equals(text(main, R.id.user_fragment_tv_account)));
        assertEquals("13800000013", SharePreferenceUtil.getInstance().getAccount());
    }

    @Test
    public void registeringAnArtistLeadsToTheAvatarStepAndTheNewAccountLogsIn() throws Exception {
        // Opening the service contract and leaving it by its back button checks that
        // RegisterActivity comes back on top.
        d.click(toLogin().findViewById(R.id.fragment_login_tv_resigter));
        d.click(d.waitFor(RegisterSelectActivity.class, 3000).findViewById(R.id.fragment_register_select_btn_artists));
        RegisterActivity reg = d.waitFor(RegisterActivity.class, 3000);
        d.click(reg.findViewById(R.id.fragment_register_tv_accord));
        d.click(d.waitFor(ServiceContractActivity.class, 3000).findViewById(R.id.contract_iv_back));
        d.waitFor(RegisterActivity.class, 3000);

        // The gender radio group stays hidden until the person category is chosen.
        assertEquals(View.GONE, reg.findViewById(R.id.fragment_register_gender_radioGroup).getVisibility());
        reg.findViewById(R.id.fragment_register_catagery_rb_person).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.fragment_register_gender_radioGroup).getVisibility());
        reg.findViewById(R.id.fragment_register_gender_rb_women).performClick();
        type(reg, R.id.fragment_register_et_nickname, "新艺人");
        type(reg, R.id.fragment_register_et_phone, "13900000101");
        d.click(reg.findViewById(R.id.fragment_register_tv_send_code));
        // The code is sent in the background; polling the server's SMS record yields the exact
        // code to type.
        d.until(5000, () -> AppDriver.server().sms().lastCode("13900000101") != null);
        type(reg, R.id.fragment_register_et_code, AppDriver.server().sms().lastCode("13900000101"));
        type(reg, R.id.fragment_register_et_password, "abc12345");
        type(reg, R.id.fragment_register_et_make_password, "abc12345");
        reg.findViewById(R.id.fragment_register_checkbox).performClick();
        d.click(reg.findViewById(R.id.fragment_register_btn_submit));
        popupShows("注册成功");
        // The success pop-up's button reads 上传头像, and confirming it opens AddHeadPhotoActivity.
        assertEquals("上传头像", ((TextView) popup().getContentView().findViewById(R.id.fragment_determine_btn)).getText().toString());
        confirm();

        // 注册后没有登录:相册选的图按刚注册的账号上传,然后去登录
        AddHeadPhotoActivity add = d.waitFor(AddHeadPhotoActivity.class, 3000);
        assertEquals(LOGGED_OUT, SharePreferenceUtil.getInstance().getToken());
        // Points the static Constant.MyAvatarDir at target/avatar/, keeping the trailing slash.
        Constant.MyAvatarDir = new File("target/avatar").getAbsolutePath() + "/";
        // A 120×120 solid-colour PNG written to disk plays the photo picked from the gallery.
        File picked = new File("target/picked.png");
        Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff00aa00);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.click(add.findViewById(R.id.headphoto_btn_gallery));
        // The gallery intent names no activity of the app, so step() put it in external; the last
        // entry is the one this click started.
        Intent pick = d.external.get(d.external.size() - 1);
        // Delivers RESULT_OK with the file Uri to AddHeadPhotoActivity, as a real gallery pick
        // would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LoginActivity login = d.waitFor(LoginActivity.class, 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // LoginActivity comes up with the new account already filled in.
        assertEquals("13900000101", text(login, R.id.fragment_login_et_phone));

        logInOn(login, "13900000101", "abc12345");
        MainActivity main = d.waitFor(MainActivity.class, 10000);
        d.tab(main, 4);
        d.until(5000, () -> "新艺人".equals(text(main, R.id.loignid)));
        // A logged-in user tab shows user_fragment_headicon; after log-out it is GONE and
        // fragment_headphoto shows instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_fragment_headicon).getVisibility());
    }

    @Test
    public void theRegisterFormRefusesEachBadEntryAndTheServerRefusals() {
        d.click(toLogin().findViewById(R.id.fragment_login_tv_resigter));
        d.click(d.waitFor(RegisterSelectActivity.class, 3000).findViewById(R.id.fragment_register_select_btn_audience));
        RegisterActivity reg = d.waitFor(RegisterActivity.class, 3000);
        int submit = R.id.fragment_register_btn_submit;
        // Empty fields are reported in form order: nickname, phone, code, password, confirmation,
        // then the agreement checkbox; each toast needs every earlier field filled.
        submitExpecting(reg, submit, "用户名不能为空");
        type(reg, R.id.fragment_register_et_nickname, "观众");
        submitExpecting(reg, submit, "电话号码不能为空");
        // A 7-digit phone passes the empty checks, and its length is caught only after the
        // password checks, as 手机号码必须是11位.
        type(reg, R.id.fragment_register_et_phone, "1390000");
        submitExpecting(reg, submit, "验证码不能为空");
        type(reg, R.id.fragment_register_et_code, "123456");
        submitExpecting(reg, submit, "密码不能为空");
        type(reg, R.id.fragment_register_et_password, "abcdef");
        submitExpecting(reg, submit, "确认密码不能为空");
        type(reg, R.id.fragment_register_et_make_password, "abcdeg");
        submitExpecting(reg, submit, "请阅读协议");
        reg.findViewById(R.id.fragment_register_checkbox).performClick();
        submitExpecting(reg, submit, "两次输入密码不一致");
        // A mismatch clears both password fields, so the next values go into empty fields.
        assertEquals("", text(reg, R.id.fragment_register_et_password));
        assertEquals("", text(reg, R.id.fragment_register_et_make_password));
        // Lengths 5 and 19 are refused; 18 characters gets through to the phone length check.
        for (String bad : new String[]{"abcde", "abcdefghij123456789"}) {
            type(reg, R.id.fragment_register_et_password, bad);
            type(reg, R.id.fragment_register_et_make_password, bad);
            submitExpecting(reg, submit, "密码必须是6~18位");
        }
        type(reg, R.id.fragment_register_et_password, "abcdefghij12345678");
        type(reg, R.id.fragment_register_et_make_password, "abcdefghij12345678");
        submitExpecting(reg, submit, "手机号码必须是11位");

        // Sending a code to the 7-digit phone is refused by a pop-up, not a toast.
        d.click(reg.findViewById(R.id.fragment_register_tv_send_code));
        assertEquals("请输入正确的手机号码", shown());
        confirm();
        // 13800000003 is already registered, so the server refuses the submit with 该手机已被注册.
        type(reg, R.id.fragment_register_et_phone, "13800000003");
        d.click(reg.findViewById(submit));
        popupShows("该手机已被注册");
        confirm();
        // No code was ever sent to this unregistered number, so 123456 is refused as 验证码错误.
        type(reg, R.id.fragment_register_et_phone, "13900000102");
        d.click(reg.findViewById(submit));
        popupShows("验证码错误");
        confirm();
        // With the server stopped the request fails, and the form reports it with a toast that is
        // polled for.
        AppDriver.server().stop();
        d.click(reg.findViewById(submit));
        d.until(5000, () -> "注册失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForgottenPasswordIsReplacedSoOnlyTheNewOneLogsIn() {
        d.click(toLogin().findViewById(R.id.fragment_login_tv_forgetpassword));
        ForgetPassWordActivity forget = d.waitFor(ForgetPassWordActivity.class, 3000);
        // An unregistered number gets a pop-up, and lastCode returning null shows that no SMS was
        // recorded for it.
        type(forget, R.id.fragment_passwordrest_et_phone, "13912345678");
        d.click(forget.findViewById(R.id.fragment_tv_send));
        popupShows("该手机号未注册");
        confirm();
        assertEquals(null, AppDriver.server().sms().lastCode("13912345678"));

        type(forget, R.id.fragment_passwordrest_et_phone, "13800000017");
        d.click(forget.findViewById(R.id.fragment_tv_send));
        d.until(5000, () -> AppDriver.server().sms().lastCode("13800000017") != null);
        type(forget, R.id.fragment_code_et, AppDriver.server().sms().lastCode("13800000017"));
        d.click(forget.findViewById(R.id.fragment_rl_btn));
        PassWordRestActivity reset = d.waitFor(PassWordRestActivity.class, 3000);
        type(reset, R.id.fragment_newpassword_et_phone, "654321");
        type(reset, R.id.fragment_agin_password_et, "654321");
        d.click(reset.findViewById(R.id.fragment_rl_finish_btn));
        popupShows("修改成功");
        LoginActivity login = d.waitFor(LoginActivity.class, 6000);
        // Both the forgotten-password and reset screens are finishing once LoginActivity is on
        // top.
        assertTrue(forget.isFinishing() && reset.isFinishing());

        // The old password 123456 now fails and only 654321 logs in.
        logInOn(login, "13800000017", "123456");
        popupShows("用户名或密码错误");
        d.until(5000, () -> shown() == null);
        logInOn(login, "13800000017", "654321");
        popupShows("登录成功");
        d.waitFor(MainActivity.class, 5000);
    }

    @Test
    public void thePasswordResetFormAndAWrongCodeAreRefused() {
        d.click(toLogin().findViewById(R.id.fragment_login_tv_forgetpassword));
        ForgetPassWordActivity forget = d.waitFor(ForgetPassWordActivity.class, 3000);
        type(forget, R.id.fragment_passwordrest_et_phone, "13800000012");
        d.click(forget.findViewById(R.id.fragment_tv_send));
        d.until(5000, () -> AppDriver.server().sms().lastCode("13800000012") != null);
        String code = AppDriver.server().sms().lastCode("13800000012");
        // ForgetPassWordActivity accepts the wrong code and moves on; it is refused only when the
        // new password is submitted.
        type(forget, R.id.fragment_code_et, code.equals("000000") ? "111111" : "000000");
        d.click(forget.findViewById(R.id.fragment_rl_btn));
        PassWordRestActivity reset = d.waitFor(PassWordRestActivity.class, 3000);
        int finish = R.id.fragment_rl_finish_btn;
        // Reset form order: new password empty, confirmation empty, mismatch, then length; a
        // mismatch clears the new-password field.
        submitExpecting(reset, finish, "新密码不能为空");
        type(reset, R.id.fragment_newpassword_et_phone, "abcdef");
        submitExpecting(reset, finish, "确认密码不能为空");
        type(reset, R.id.fragment_agin_password_et, "abcdeg");
        submitExpecting(reset, finish, "两次输入密码不一致");
        assertEquals("", text(reset, R.id.fragment_newpassword_et_phone));
        // Three characters, below the 6~18 range.
        type(reset, R.id.fragment_newpassword_et_phone, "abc");
        type(reset, R.id.fragment_agin_password_et, "abc");
        submitExpecting(reset, finish, "密码必须是6~18位");
        type(reset, R.id.fragment_newpassword_et_phone, "abcdef");
        type(reset, R.id.fragment_agin_password_et, "abcdef");
        d.click(reset.findViewById(finish));
        popupShows("验证码错误");
        d.until(5000, () -> shown() == null);
        // After the refusal pop-up closes, the reset screen is still on top.
        assertSame(reset, d.top());
    }

    @Test
    public void logOutDropsTheTokenAndPutsTheTabAndTheSlidingMenuBackToLoggedOut() {
        MainActivity main = d.toMain();
        // The driver's login path ends back on MainActivity with the user tab showing; the avatar
        // poll then waits for the user's photo.
        d.logIn(main, "13800000001", "123456");
        d.until(5000, () -> shadowOf(slidingAvatar().getDrawable()).getCreatedFromResId() != R.mipmap.picture);
        // While logged in, the same setting row opens SettingActivity.
        d.click(main.findViewById(R.id.user_fragment_rl_setting));
        SettingActivity setting = d.waitFor(SettingActivity.class, 3000);
        assertEquals("1.1.1", text(setting, R.id.version_tv));
        d.click(setting.findViewById(R.id.back_login));
        // The token is already reset within the back_login click's single step, before
        // LoginActivity is waited for.
        assertEquals(LOGGED_OUT, SharePreferenceUtil.getInstance().getToken());
        LoginActivity login = d.waitFor(LoginActivity.class, 6000);
        // Backing out of LoginActivity returns to the same MainActivity instance, whose user tab
        // and sliding menu must now be logged out.
        d.click(login.findViewById(R.id.fragment_login_iv_back));
        assertSame(main, d.waitFor(MainActivity.class, 3000));
        assertEquals("登陆/注册", text(main, R.id.loignid));
        assertEquals("", text(main, R.id.user_fragment_tv_account));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_headphoto).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_fragment_headicon).getVisibility());
        assertEquals(R.mipmap.picture, shadowOf(slidingAvatar().getDrawable()).getCreatedFromResId());
        // The sliding menu background returns to R.mipmap.slidingbg.
        assertEquals(R.mipmap.slidingbg, shadowOf(MainActivity.mSlidingMenu.getBackground()).getCreatedFromResId());
    }
}
