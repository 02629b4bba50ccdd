/*
 * Runs the app end to end under Robolectric through an AppDriver, either from launch or from the
 * main screen. It covers the tabs and back presses, the user tab's rows, avatar changes from the
 * gallery and the camera, the sliding menu's follow and fan lists, and the location screen. It
 * asserts texts, toasts, pop-ups and which activity is on top. Every test starts logged out: the
 * token is reset before the driver is built and again after the test. Intents the app hands to
 * other apps are taken from the driver's external list in order and answered with receiveResult,
 * as those apps would answer.
 */
package com.example.he.lookyi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.he.lookyi.activity.ChangeHeadPhotoActivity;
import com.example.he.lookyi.activity.CurrentUserInformationActivity;
import com.example.he.lookyi.activity.LocationActivity;
import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.MyAttentionActivity;
import com.example.he.lookyi.activity.MyFansActivity;
import com.example.he.lookyi.activity.MyPhotoActivity;
import com.example.he.lookyi.activity.SettingActivity;
import com.example.he.lookyi.activity.UserInformationActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.weight.XListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up, the user tab, the avatar, the sliding menu and the location screen, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserAreaJobsTest {
    /**
     * Tokens the API server issues are a UUID's 32 hex digits, so stored as the token this text
     * never matches one, and each request goes out as not logged in.
     */
    private static final String OUT = "token超时失效";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver d;

    /** These tests change the stand-in's data: each class before and after starts from the seed. */
    @BeforeClass
    @AfterClass
    public static void seed() {
        // stop also removes the instance from ApiServer's map of running ports, so a later
        // ApiServer.start on that port constructs a new one that reads the seed file again instead
        // of returning this one.
        AppDriver.server().stop();
    }

    @Before
    public void start() {
        // The token is reset before the driver is created, so a login left behind by another test
        // class never reaches what this driver starts.
        loggedOut();
        d = new AppDriver();
    }

    /** The app's login outlives a test in this JVM: none is taken in or left behind. */
    @After
    public void loggedOut() {
        SharePreferenceUtil.getInstance().setToken(OUT);
    }

    @Test
    public void laterRunGoesToMainWhereTabsSetTitleAndIconsAndTwoBacksLeave() {
        // With the isfirst flag set to false before launch, the test expects MainActivity
        // directly, without the welcome pager that StartUpTest pages through.
        app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
        d.launch();
        MainActivity main = d.waitFor(MainActivity.class, 5000);
        String[] titles = {"艺人看看", "明星活动", "看看影音", "演出信息", "我的信息"};
        // Tabs are visited out of order and tab 3 twice, so the checks also cover leaving tab 3:
        // the add icon shows only there, and the chat icon shows on every other tab.
        for (int i : new int[]{3, 1, 4, 3, 0}) {
            d.tab(main, i);
            assertEquals(titles[i], text(main, R.id.main_fragment_tv_title));
            assertEquals(i == 3, main.findViewById(R.id.main_fragment_iv_add).isShown());
            assertEquals(i != 3, main.findViewById(R.id.main_fragment_iv_chat).isShown());
        }
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The 2.1 s wait lets the first press lapse, so the next press only warns again and the
        // activity stays; a press right after that one finishes it.
        d.settle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userTabShowsTheAccountSavesTheSignatureAndOpensProfilePhotosAndSettings() {
        MainActivity main = d.toMain();
        d.logIn(main, "13800000001", "123456");
        assertEquals("林晓月", text(main, R.id.loignid));
        assertEquals("13800000001", text(main, R.id.user_fragment_tv_account));
        assertEquals("跳舞让我自由", text(main, R.id.user_fragment_tv_signature));
        d.click(main.findViewById(R.id.fragment_ll_layout));
        EditText signature = (EditText) main.findViewById(R.id.fragment_ed_dropsigature);
        assertEquals("跳舞让我自由", signature.getText().toString());
        signature.setText("今天也要跳舞");
        // ENTER down and up submit the edited signature; the edit counts as done once the editor
        // is no longer shown.
        signature.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        signature.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(5000, () -> !signature.isShown());
        assertEquals("今天也要跳舞", text(main, R.id.user_fragment_tv_signature));
        // started again, the app reads the signature back from the server
        d.launch();
        final MainActivity again = d.waitFor(MainActivity.class, 5000);
        d.tab(again, 4);
        d.until(5000, () -> text(again, R.id.user_fragment_tv_signature).equals("今天也要跳舞"));

        d.click(again.findViewById(R.id.user_fragment_rl_information));
        CurrentUserInformationActivity info = d.waitFor(CurrentUserInformationActivity.class, 3000);
        d.until(5000, () -> text(info, R.id.activity_tv_name).equals("林晓月"));
        assertEquals("82-60-86", text(info, R.id.activity_tv_sanwei));
        assertEquals("参演大型舞剧《青衣》", text(info, R.id.activity_jingli_content));
        d.click(info.findViewById(R.id.fragment_userimfornation_iv_back));

        d.click(again.findViewById(R.id.user_fragment_rl_photo));
        MyPhotoActivity photos = d.waitFor(MyPhotoActivity.class, 3000);
        XListView lv = (XListView) photos.findViewById(R.id.activity_photo_lv_xlistview);
        // Page 1 brings ten photos at three to a row, 3+3+3+1 = 4 rows. Page 2 adds four, so 14
        // photos fill 5 rows, and row 3 then holds photos 10 to 12 with its center and right cells
        // shown.
        d.until(5000, () -> rows(lv) == 4);
        more(lv);
        d.until(5000, () -> rows(lv) == 5);
        View third = row(lv, 3);
        assertTrue(third.findViewById(R.id.activity_center_iv_photo).isShown());
        assertTrue(third.findViewById(R.id.activity_right_iv_photo).isShown());
        more(lv);
        // A further page brings nothing: the screen toasts and the row count stays at 5.
        d.until(5000, () -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(lv));
        lv.setSelection(0);
        d.step();
        d.click(row(lv, 0).findViewById(R.id.activity_left_iv_photo));
        View pop = popup();
        assertEquals("1", ((TextView) pop.findViewById(R.id.popup_tv_left)).getText().toString());
        assertEquals("14", ((TextView) pop.findViewById(R.id.popup_tv_right)).getText().toString());
        ViewPager pager = (ViewPager) pop.findViewById(R.id.popupwindow_vp);
        // The visible page's image must load before paging on.
        d.until(5000, () -> page(pager).getDrawable() != null);
        // The pop-up counts from 1 over all 14 loaded photos, so paging to index 13 shows the last
        // one as 14.
        pager.setCurrentItem(13);
        d.step();
        assertEquals("14", ((TextView) pop.findViewById(R.id.popup_tv_left)).getText().toString());
        d.click(photos.findViewById(R.id.fragment_photo_iv_back));

        d.click(again.findViewById(R.id.user_fragment_rl_setting));
        d.waitFor(SettingActivity.class, 3000);
    }

    @Test
    public void avatarFromTheGalleryIsCroppedSavedUploadedAndShownInTheTabAndTheMenu() throws Exception {
        File dir = Files.createTempDirectory("avatar").toFile();
        // MyAvatarDir is static, so later tests in this JVM keep writing here unless they set
        // their own directory.
        Constant.MyAvatarDir = dir.getPath() + "/";
        // Registers an activity with a CROP filter for image data, so the app finds a cropper and
        // sends the picked image to it; the camera test registers none.
        ComponentName cropper = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Crop");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cropper);
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        crops.addDataType("image/*");
        pm.addIntentFilterForActivity(cropper, crops);
        MainActivity main = d.toMain();
        d.logIn(main, "13800000002", "123456");
        d.click(main.findViewById(R.id.user_fragment_headicon));
        ChangeHeadPhotoActivity change = d.waitFor(ChangeHeadPhotoActivity.class, 3000);

        d.click(change.findViewById(R.id.headphoto_btn_gallery));
        // The first intent in d.external is expected to be the gallery pick, and each intent taken
        // is answered with receiveResult.
        Intent pick = d.external.remove(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picked image is a blue 400x300 PNG, served through the app's FileProvider authority.
        Uri picked = FileProvider.getUriForFile(app, "com.example.he.lookyi.fileprovider", image(new File(dir, "photo.png"), Color.BLUE));
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        d.step();
        Intent crop = d.external.remove(0);
        assertEquals(picked, crop.getData());
        // The cropper answers with a green 300x300 bitmap in the data extra; since the pick is
        // blue, a green avatar later shows the cropped result was used, not the picked file.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.rgb(0, 200, 0));
        shadowOf(change).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        d.until(5000, () -> change.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "avatar.jpg").length() > 0);
        ImageView tab = (ImageView) main.findViewById(R.id.user_fragment_headicon);
        ImageView menu = (ImageView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_profile_image);
        // The user tab's head icon and the sliding menu's profile image must both turn green.
        d.until(8000, () -> isGreen(tab.getDrawable()) && isGreen(menu.getDrawable()));
        assertTrue(MainActivity.mSlidingMenu.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void slidingMenuShowsTheAvatarAndOpensFollowsWithPagingAndUnfollowAndFans() {
        MainActivity main = d.toMain();
        d.logIn(main, "13800000015", "123456");
        d.click(main.findViewById(R.id.main_fragment_iv_sliding));
        d.settle(500);
        ImageView avatar = (ImageView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_profile_image);
        assertTrue(avatar.isShown() && avatar.getWidth() > 0);
        // Account 13800000015 is expected to have no avatar of its own, so the menu shows the
        // app's default mipmap.
        assertEquals(R.mipmap.picture, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        ListView left = (ListView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_lv_left);
        // The menu has two entries: index 0 opens the follows and index 1 the fans.
        assertEquals(2, left.getCount());
        left.performItemClick(left.getChildAt(0), 0, 0);
        MyAttentionActivity follows = d.waitFor(MyAttentionActivity.class, 3000);
        assertEquals("我的关注", text(follows, R.id.fragment_tv_titile));
        XListView lv = (XListView) follows.findViewById(R.id.fragment_myattention_lv_xlistview);
        d.until(5000, () -> rows(lv) == 10);
        more(lv);
        // Page 1 holds ten follows; the footer loads page 2, making 14 in all.
        d.until(5000, () -> rows(lv) == 14);
        assertEquals("林晓月", name(lv, 0));
        d.click(row(lv, 0).findViewById(R.id.fragment_rl_attention));
        assertEquals("确定取消关注", ((TextView) popup().findViewById(R.id.fragment_dilog_title)).getText().toString());
        d.click(popup().findViewById(R.id.fragment_rl_determine));
        // Confirming the unfollow drops the row at once, from 14 to 13, and the next follow moves
        // up to row 0.
        d.until(5000, () -> rows(lv) == 13);
        assertEquals("陈子墨", name(lv, 0));
        d.click(row(lv, 0).findViewById(R.id.activity_attention_rl));
        UserInformationActivity user = d.waitFor(UserInformationActivity.class, 3000);
        // The row passes the followed user's uid as a string extra.
        assertEquals("2", user.getIntent().getStringExtra("uid"));
        d.click(user.findViewById(R.id.fragment_userimfornation_iv_back));
        d.click(follows.findViewById(R.id.fragment_myattention_iv_back));
        // opened again, the list comes from the server without the dropped follow
        d.waitFor(MainActivity.class, 3000);
        left.performItemClick(left.getChildAt(0), 0, 0);
        XListView lv2 = (XListView) d.waitFor(MyAttentionActivity.class, 3000).findViewById(R.id.fragment_myattention_lv_xlistview);
        // Reopened, page 1 again holds ten rows, and the first is the follow after the dropped
        // one, so the removal was kept on the server's side.
        d.until(5000, () -> rows(lv2) == 10 && name(lv2, 0).equals("陈子墨"));
        d.click(d.top().findViewById(R.id.fragment_myattention_iv_back));
        d.waitFor(MainActivity.class, 3000);
        left.performItemClick(left.getChildAt(1), 1, 1);
        assertEquals("我的粉丝", text(d.waitFor(MyFansActivity.class, 3000), R.id.fragment_tv_titile));
    }

    @Test
    public void loggedOutTheUserRowsAndAvatarAskToLogInAndFollowsSayNotLoggedIn() {
        MainActivity main = d.toMain();
        d.tab(main, 4);
        // Each of these seven entries must send a logged-out user to LoginActivity, whose back
        // arrow returns to MainActivity before the next tap.
        for (int id : new int[]{R.id.fragment_headphoto, R.id.user_fragment_rl_information, R.id.user_fragment_rl_photo,
                R.id.user_fragment_rl_friends, R.id.user_fragment_rl_setting, R.id.user_fragment_rl_notice, R.id.user_fragment_rl_diplay}) {
            d.click(main.findViewById(id));
            d.click(d.waitFor(LoginActivity.class, 3000).findViewById(R.id.fragment_login_iv_back));
            d.waitFor(MainActivity.class, 3000);
        }
        d.click(main.findViewById(R.id.main_fragment_iv_sliding));
        ListView left = (ListView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_lv_left);
        left.performItemClick(left.getChildAt(0), 0, 0);
        d.waitFor(MyAttentionActivity.class, 3000);
        // While logged out, the follows screen shows a 未登录 dialog, and its cancel leads back to
        // MainActivity.
        d.until(5000, () -> popup().isShown() && "未登录".equals(((TextView) popup().findViewById(R.id.fragment_dilog_title)).getText().toString()));
        d.click(popup().findViewById(R.id.fragment_rl_cancel));
        d.waitFor(MainActivity.class, 3000);
    }

    @Test
    public void withTheTokenGoneTheProfileAsksToLogInAgainAndTheSignatureIsNotSaved() {
        MainActivity main = d.toMain();
        d.logIn(main, "13800000016", "123456");
        // Account 13800000016 has no signature, which the tab shows as 未填写.
        assertEquals("未填写", text(main, R.id.user_fragment_tv_signature));
        d.click(main.findViewById(R.id.user_fragment_rl_information));
        CurrentUserInformationActivity info = d.waitFor(CurrentUserInformationActivity.class, 3000);
        d.until(5000, () -> text(info, R.id.activity_tv_name).equals("李思思"));
        assertEquals("未填写", text(info, R.id.activity_tv_xuetype));
        assertFalse(info.findViewById(R.id.activity_prograssbar).isShown());
        d.click(info.findViewById(R.id.fragment_userimfornation_iv_back));
        // with the server out of reach no profile comes, and a tap on the avatar does nothing
        AppDriver.server().stop();
        d.click(main.findViewById(R.id.user_fragment_rl_information));
        CurrentUserInformationActivity out = d.waitFor(CurrentUserInformationActivity.class, 3000);
        d.settle(1000);
        d.click(out.findViewById(R.id.profile_image));
        assertSame(out, d.top());
        d.click(out.findViewById(R.id.fragment_userimfornation_iv_back));
        // Called again after the stop above, with its result unused; the signature and profile
        // requests that follow are expected to get answers, which the pop-ups asserted below
        // depend on.
        AppDriver.server();
        // the token the app keeps is no longer one the server gave
        SharePreferenceUtil.getInstance().setToken("expired");
        d.click(main.findViewById(R.id.fragment_ll_layout));
        EditText signature = (EditText) main.findViewById(R.id.fragment_ed_dropsigature);
        signature.setText("新签名");
        signature.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Saving with the expired token shows a 修改失败 pop-up that is gone after 2.5 s, and the old
        // signature stays.
        d.until(5000, () -> popup().isShown() && "修改失败".equals(((TextView) popup().findViewById(R.id.alet_title)).getText().toString()));
        d.settle(2500);
        assertFalse(popup().isShown());
        assertEquals("未填写", text(main, R.id.user_fragment_tv_signature));
        d.click(main.findViewById(R.id.user_fragment_rl_information));
        CurrentUserInformationActivity stale = d.waitFor(CurrentUserInformationActivity.class, 3000);
        // With the expired token the profile shows the logged-elsewhere dialog and keeps its
        // content hidden; the dialog's confirm leads to LoginActivity.
        d.until(5000, () -> popup().isShown() && "你的账号已在其他地方登录".equals(((TextView) popup().findViewById(R.id.fragment_dilog_title)).getText().toString()));
        assertFalse(stale.findViewById(R.id.activity_ll).isShown());
        d.click(popup().findViewById(R.id.fragment_rl_determine));
        d.waitFor(LoginActivity.class, 3000);
    }

    @Test
    public void emptyFansStayWhenPulledToRefresh() {
        MainActivity main = d.toMain();
        d.logIn(main, "13800000016", "123456");
        ListView left = (ListView) MainActivity.mSlidingMenu.findViewById(R.id.fragment_main_lv_left);
        left.performItemClick(left.getChildAt(1), 1, 1);
        MyFansActivity fans = d.waitFor(MyFansActivity.class, 3000);
        d.until(5000, () -> "暂无粉丝".equals(ShadowToast.getTextOfLatestToast()));
        // Account 13800000016 has no fans, so the list opens empty with a toast; a pull to refresh
        // must still leave the fans screen on top.
        pull(fans.findViewById(R.id.fragment_myattention_lv_xlistview));
        d.settle(1500);
        assertEquals(fans, d.top());
    }

    @Test
    public void cameraNeedsThePermissionAndWithoutACropperUploadsThePhotoItself() throws Exception {
        File dir = Files.createTempDirectory("avatar").toFile();
        Constant.MyAvatarDir = dir.getPath() + "/";
        MainActivity main = d.toMain();
        d.logIn(main, "13800000003", "123456");
        d.click(main.findViewById(R.id.user_fragment_headicon));
        ChangeHeadPhotoActivity change = d.waitFor(ChangeHeadPhotoActivity.class, 3000);
        d.click(change.findViewById(R.id.headphoto_btn_gallery));
        // The gallery pick is cancelled with a null result intent first, so the screen must cope
        // with no data before the camera path.
        shadowOf(change).receiveResult(d.external.remove(0), Activity.RESULT_CANCELED, null);
        d.click(change.findViewById(R.id.headphoto_btn_camera));
        // Cleared so that the next intent taken is the capture started after the grant, not
        // anything the tap queued.
        d.external.clear();
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(camera[0], shadowOf(change).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result only toasts; the permission is then granted on the shadow application
        // and the same callback is called with GRANTED, which starts the capture.
        change.onRequestPermissionsResult(Constant.REQUESTCODE_UPLOADAVATAR_CAMERA, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有拍照权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(camera);
        change.onRequestPermissionsResult(Constant.REQUESTCODE_UPLOADAVATAR_CAMERA, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        d.step();
        Intent shot = d.external.remove(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = image(new File(dir, "shot.png"), Color.rgb(0, 200, 0));
        // Writes a green PNG to the capture's output URI, as a camera app would; the result
        // carries no data because the photo already sits at that URI.
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write(Files.readAllBytes(taken.toPath()));
        }
        shadowOf(change).receiveResult(shot, Activity.RESULT_OK, null);
        d.until(5000, () -> change.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        ImageView tab = (ImageView) main.findViewById(R.id.user_fragment_headicon);
        // No cropper is registered in this test, so the green shot itself is expected as the
        // avatar.
        d.until(8000, () -> isGreen(tab.getDrawable()));
    }

    @Test
    public void locationButtonAsksForThePermissionThenShowsWhereTheDeviceIsOrSaysThereIsNoPosition() {
        MainActivity main = d.toMain();
        d.click(main.findViewById(R.id.main_fragment_iv_location));
        LocationActivity location = d.waitFor(LocationActivity.class, 3000);
        // Before any permission is granted, the screen shows its no-position text.
        assertEquals("无法获取位置信息", text(location, R.id.location_tv_info));
        String[] asked = shadowOf(location).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The last known GPS fix is set and the permissions granted before the callback, so a
        // position can be read when the grant arrives.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app).grantPermissions(asked);
        location.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Latitude and longitude appear on two lines, as the text of the values set above.
        assertEquals("纬度：31.2304\n经度：121.4737", text(location, R.id.location_tv_info));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The content of the pop-up the app showed last. */
    private static View popup() {
        // Reads the application shadow's latest pop-up, whichever activity showed it, so callers
        // look it up again after each step.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int rows(ListView lv) {
        // Header and footer views are in the adapter's count, so they are subtracted: 6 items with
        // 1 header and 1 footer make 4 rows. With no adapter yet the result is 0, so until() can
        // poll early.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The list row at this position, scrolled into view. */
    private View row(ListView lv, int position) {
        lv.setSelection(lv.getHeaderViewsCount() + position);
        d.step();
        // Child indexes count from the first visible position: with 1 header, row 3 and first
        // visible position 2, this is child 2.
        return lv.getChildAt(lv.getHeaderViewsCount() + position - lv.getFirstVisiblePosition());
    }

    private String name(ListView lv, int position) {
        return ((TextView) row(lv, position).findViewById(R.id.fragment_tv_usernmae)).getText().toString();
    }

    /** Taps the list's footer (查看更多) once the last load is over (the screens end it after 1 s). */
    private void more(ListView lv) {
        d.settle(1100);
        // The 1.1 s wait is longer than the 1 s a load takes to end. The last adapter item is the
        // footer, and the header/footer wrapper hands back the footer view itself, so the click
        // lands on it even off screen.
        d.click(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
    }

    /** Pulls the list down from its top and lets go. */
    private void pull(View lv) {
        // A 500 px drag: down at y 100, ten moves from 150 to 600 in 50 px steps, and up at 600,
        // with event times y ms after the start (700 for the release).
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        d.step();
    }

    /** The pager's page now in view. */
    private static ImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side at their own left offsets and scrolls to one, so
            // the page whose left equals scrollX is the one in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    private static File image(File file, int color) throws Exception {
        // A 400x300 PNG of one colour, compressed at full quality.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean isGreen(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        // Only the center pixel is tested: rgb(0, 200, 0) passes, while the blue pick (0, 0, 255)
        // fails on both green and blue. Drawables that are not bitmaps count as not green.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.green(c) > 150 && Color.red(c) < 60 && Color.blue(c) < 60;
    }
}
