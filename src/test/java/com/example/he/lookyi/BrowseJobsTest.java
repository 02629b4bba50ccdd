/*
 * Robolectric tests for the star-activities, video and institutions tabs of MainActivity and the
 * screens and pop-ups they open, including the video player's orientation turns. Unlike the
 * artists tests, positions here count the list header: row(lv, 1) is the first data row. rows()
 * counts data rows as getCount minus headers and footers. list() waits for a tab's list to be
 * shown with an exact row count. more() taps the list footer and pull() sends a synthetic drag;
 * each then settles and asserts an exact row count, so paging and refresh are checked as counts.
 * Load failures are made by stopping AppDriver.server() and calling AppDriver.server() again
 * before the retry.
 */
package com.example.he.lookyi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.MembersActivityInformation;
import com.example.he.lookyi.activity.SocialInformationActivity;
import com.example.he.lookyi.activity.VideoShowActivity;
import com.example.he.lookyi.view.MediaController;
import com.example.he.lookyi.weight.PolyvPlayerFirstStartView;
import com.example.he.lookyi.weight.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Star activities, video and institutions tabs, with the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * JUnit gives each test a new instance, so each test has its own driver and its own stack of
     * activities.
     */
    private final AppDriver d = new AppDriver();

    @Test
    public void starActivitiesRefreshAndPageWithoutRepeatsOrGaps() {
        MainActivity main = d.toMain();
        d.tab(main, 1);
        XListView lv = list(main, R.id.fragment_activity_listview, 10);
        // Position 1 is the first data row, because position 0 is the list header.
        assertEquals("夏日音乐会", text(lv, 1, R.id.view_fragment_activity_tv_title));
        assertEquals("林晓月", text(lv, 1, R.id.view_fragment_activity_tv_nickName));
        assertEquals("12人参加", text(lv, 1, R.id.view_fragment_activity_tv_attend));
        assertEquals("30+阅读+30", text(lv, 1, R.id.view_fragment_activity_tv_like));
        // A load-more that fails leaves the page to be asked for again.
        AppDriver.server().stop();
        // With the server stopped, load-more must leave the list at 10. The same page is then
        // asked for again and brings it to 14, rows 11 to 14.
        more(lv, 10);
        AppDriver.server();
        more(lv, 14);
        assertEquals("模特走秀", text(lv, 11, R.id.view_fragment_activity_tv_title));
        assertEquals("亲子艺术节", text(lv, 14, R.id.view_fragment_activity_tv_title));
        more(lv, 14);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        // Pull to refresh drops the list back to the first 10 rows. Paging again must give the
        // same second page, starting with the same title at row 11.
        pull(lv, 10);
        assertEquals("夏日音乐会", text(lv, 1, R.id.view_fragment_activity_tv_title));
        more(lv, 14);
        assertEquals("模特走秀", text(lv, 11, R.id.view_fragment_activity_tv_title));
    }

    @Test
    public void videoTabBannerGridListAndThePlayer() {
        final MainActivity main = d.toMain();
        d.tab(main, 2);
        XListView lv = list(main, R.id.fragment_video_lv, 5);
        TextView title = (TextView) main.findViewById(R.id.fragment_video_tv_title);
        assertEquals("春日·舞", title.getText().toString());
        // focused() reads a dot's GradientDrawable colour, so the first dot must start in the
        // deepred colour.
        assertTrue(focused(main, R.id.v_dot0));
        ViewPager banner = (ViewPager) main.findViewById(R.id.fragment_video_vp);
        int page = banner.getCurrentItem();
        // 15 steps are not enough for the banner's timer, so the page must not have moved yet.
        for (int i = 0; i < 15; i++) {
            d.step();
        }
        assertEquals(page, banner.getCurrentItem());
        // At most 6 more steps; the loop stops at the first change, so the assertion checks a
        // single advance of exactly one page.
        for (int i = 0; i < 6 && banner.getCurrentItem() == page; i++) {
            d.step();
        }
        assertEquals(page + 1, banner.getCurrentItem());
        assertEquals("远行·舞", title.getText().toString());
        assertTrue(focused(main, R.id.v_dot1));
        assertFalse(focused(main, R.id.v_dot0));
        GridView grid = (GridView) main.findViewById(R.id.fragment_video_gv);
        // The grid shows six works, checked by its first and sixth cells.
        assertEquals(6, grid.getChildCount());
        assertEquals("花开·舞", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("晚风·戏", ((TextView) grid.getChildAt(5).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("月光·舞", text(lv, 2, R.id.fragment_kanakn_tv_right_content));
        assertEquals("林晓月", text(lv, 2, R.id.fragment_kanakn_tv_right_name));
        AppDriver.server().stop();
        more(lv, 5);
        AppDriver.server();
        more(lv, 10);
        // 19 works: the last one has a row of its own.
        assertEquals("独白·曲", text(lv, 11, R.id.fragment_kanakn_tv_left_content));
        assertEquals(View.INVISIBLE, row(lv, 11).findViewById(R.id.kankan_listview_item_rightlinearlayout).getVisibility());
        more(lv, 10);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        pull(lv, 5);

        // The banner's page shown now: the player screen, paused under the start view.
        // A swipe to the next page: the page then at rest on screen, the one its title names.
        banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        View shown = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                shown = banner.getChildAt(i);
            }
        }
        // The title is read after the move, so it names the page about to be tapped. The video
        // screen must then show that same title.
        String now = title.getText().toString();
        d.click(shown);
        VideoShowActivity show = video(now, "林晓月的作品", "林晓月的作品《春日》，拍摄于演出现场。");
        ViewGroup box = (ViewGroup) show.findViewById(R.id.rl);
        IjkVideoView player = (IjkVideoView) show.findViewById(R.id.videoview);
        // child() throws AssertionError if the player box has no start view.
        PolyvPlayerFirstStartView start = child(box, PolyvPlayerFirstStartView.class);
        // The screen opens paused. Tapping the start view's first child starts playback and hides
        // the start view.
        assertFalse(player.isPlaying());
        d.click(start.getChildAt(0));
        assertTrue(player.isPlaying());
        assertFalse(start.isShowing());
        MediaController controller = child(box, MediaController.class);
        // The board is the controller's last child. Each tap on it asks the activity to turn,
        // which turn() checks through the requested orientation.
        View board = controller.getChildAt(controller.getChildCount() - 1);
        // The portrait height is kept so the box can be checked to grow in landscape and come back
        // to exactly this size.
        int portraitHeight = box.getLayoutParams().height;
        d.click(board);
        turn(show, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
        assertEquals(View.GONE, show.findViewById(R.id.video_titlebar).getVisibility());
        assertTrue(box.getLayoutParams().height > portraitHeight);
        assertTrue(player.isPlaying());
        d.click(board);
        turn(show, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
        assertEquals(View.VISIBLE, show.findViewById(R.id.video_titlebar).getVisibility());
        assertEquals(portraitHeight, box.getLayoutParams().height);
        d.click(show.findViewById(R.id.fragment_video_show_iv_back));

        // The fourth grid cell opens another owner's work. Back is then pressed on the activity
        // directly.
        d.click(grid.getChildAt(3).findViewById(R.id.itemlayout));
        video("春日·曲", "陈子墨的作品", "陈子墨的作品《春日》，拍摄于演出现场。").onBackPressed();
        // A step after the back press lets the main screen resume before its list row is looked
        // up.
        d.step();
        d.click(row(lv, 3).findViewById(R.id.kankan_listview_item_rightlinearlayout));
        video("初雪·舞", "林晓月的作品", "林晓月的作品《春日》，拍摄于演出现场。");
    }

    @Test
    public void institutionsListsAndTheirDetails() {
        MainActivity main = d.toMain();
        d.tab(main, 3);
        XListView members = list(main, R.id.fragment_lv_members, 10);
        assertEquals("商场开业演出", text(members, 1, R.id.fragment_tv_title));
        assertEquals("05-28", text(members, 1, R.id.fragment_tv_date));
        assertEquals("5", text(members, 1, R.id.fragment_tv_favor));
        more(members, 14);
        assertEquals("音乐节乐队", text(members, 14, R.id.fragment_tv_title));
        pull(members, 10);
        d.click(row(members, 2).findViewById(R.id.fragment_rl_acivity));
        // Applying for a job shows a success popup. After 3500 of settling it must have closed by
        // itself.
        PopupWindow popup = popup("应聘成功", R.id.alet_title);
        d.settle(3500);
        assertFalse(popup.isShowing());

        // Logged out, each detail asks to log in; 取消 closes it.
        d.click(row(members, 2).findViewById(R.id.members_fragment_ll));
        d.waitFor(MembersActivityInformation.class, 3000);
        d.click(popup("token超时失效", R.id.fragment_dilog_title).getContentView().findViewById(R.id.fragment_rl_cancel));
        d.waitFor(MainActivity.class, 3000);
        // This button switches the institutions tab to its second list, which list() then waits
        // for by its own id.
        d.click(main.findViewById(R.id.fragment_ry_btn2));
        XListView social = list(main, R.id.fragment_lv_social, 10);
        d.click(row(social, 2).findViewById(R.id.social_ll));
        d.waitFor(SocialInformationActivity.class, 3000);
        d.click(popup("token超时失效", R.id.fragment_dilog_title).getContentView().findViewById(R.id.fragment_rl_cancel));
        d.waitFor(MainActivity.class, 3000);

        // A different account from the artists tests is used here.
        d.logIn(main, "13800000015", "123456");
        d.tab(main, 3);
        members = list(main, R.id.fragment_lv_members, 10);
        d.click(row(members, 2).findViewById(R.id.members_fragment_ll));
        Activity info = d.waitFor(MembersActivityInformation.class, 3000);
        shows(info, R.id.activity_tv_title, "婚礼歌手");
        // fields and ids are parallel arrays: fields[i] is the expected text of ids[i]. The loop
        // runs over ids.length, so each id needs its entry in fields.
        String[] fields = {"上海市", "2024-06-02-2024-06-04", "主持", "刘女士", "13900000002", "10037", "600元/天", "2", "男",
                "170cm以上", "2024-05-29", "需提前一天到场彩排，自带服装。"};
        int[] ids = {R.id.activity_tv_address, R.id.activity_tv_time, R.id.activity_tv_special, R.id.activity_tv_contract,
                R.id.activity_tv_phonenum, R.id.activity_tv_weixin, R.id.activity_tv_money, R.id.activity_tv_personnum,
                R.id.activity_tv_sex, R.id.activity_tv_height, R.id.activity_tv_stoptime, R.id.activity_tv_content};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(fields[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        }
        View like = info.findViewById(R.id.activity_iv_like);
        assertEquals(View.GONE, like.getVisibility());
        // Scrolling the detail down by 300 shows the like and dislike icons. After 400 of settling
        // the like icon must be gone again.
        info.findViewById(R.id.scrollView).scrollTo(0, 300);
        assertEquals(View.VISIBLE, like.getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.activity_iv_dislike).getVisibility());
        d.settle(400);
        assertEquals(View.GONE, like.getVisibility());
        d.click(info.findViewById(R.id.activity_membersinfromation_iv_back));
        d.waitFor(MainActivity.class, 3000);

        d.click(main.findViewById(R.id.fragment_ry_btn2));
        social = list(main, R.id.fragment_lv_social, 10);
        d.click(row(social, 2).findViewById(R.id.social_ll));
        info = d.waitFor(SocialInformationActivity.class, 3000);
        shows(info, R.id.activity_tv_title, "公益义演");
        fields = new String[]{"徐汇区社区中心", "2024-06-03 14:00", "文化", "周女士", "13700000002", "200元", "欢迎有才艺的朋友报名参加。"};
        ids = new int[]{R.id.activity_tv_address, R.id.activity_tv_time, R.id.activity_tv_special, R.id.activity_tv_contract,
                R.id.activity_tv_type, R.id.activity_tv_daymoney, R.id.activity_tv_content};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(fields[i], ((TextView) info.findViewById(ids[i])).getText().toString());
        }
    }

    /** A tab shown again, the artists' among them, starts its lists from the first page, with one banner loop and six grid items. */
    @Test
    public void tabsShownAgainStartFromTheirFirstPage() {
        MainActivity main = d.toMain();
        // The first step loads a second page on each of the four tabs, so each later check proves
        // the tab went back to its first page.
        more(list(main, R.id.artists_listview, 10), 14);
        d.tab(main, 1);
        more(list(main, R.id.fragment_activity_listview, 10), 14);
        d.tab(main, 2);
        more(list(main, R.id.fragment_video_lv, 5), 10);
        d.tab(main, 3);
        more(list(main, R.id.fragment_lv_members, 10), 14);

        d.tab(main, 1);
        XListView lv = list(main, R.id.fragment_activity_listview, 10);
        assertEquals("夏日音乐会", text(lv, 1, R.id.view_fragment_activity_tv_title));
        more(lv, 14);
        d.tab(main, 3);
        more(list(main, R.id.fragment_lv_members, 10), 14);
        d.tab(main, 2);
        lv = list(main, R.id.fragment_video_lv, 5);
        // The video list's position 2 is the first works row after the header and the banner row.
        assertEquals("春日·舞", text(lv, 2, R.id.fragment_kanakn_tv_left_content));
        more(lv, 10);
        assertEquals(6, ((GridView) main.findViewById(R.id.fragment_video_gv)).getChildCount());
        ViewPager banner = (ViewPager) main.findViewById(R.id.fragment_video_vp);
        int page = banner.getCurrentItem();
        // Forty steps must move the banner exactly two pages. A second banner loop started when
        // the tab was shown again would move it further.
        for (int i = 0; i < 40; i++) {
            d.step();
        }
        assertEquals(page + 2, banner.getCurrentItem());
        d.tab(main, 0);
        lv = list(main, R.id.artists_listview, 10);
        assertEquals("林晓月", text(lv, 1, R.id.view_artists_listview_tvTitle));
    }

    /** Turned on the 演出信息 tab, the screen made again shows one list, the members', not a second one over it. */
    @Test
    public void institutionsTabTurnedShowsOneList() {
        MainActivity main = d.toMain();
        d.tab(main, 3);
        list(main, R.id.fragment_lv_members, 10);
        // The qualifier change and configurationChange() on the top ActivityController recreate
        // MainActivity in landscape while the institutions tab is shown.
        RuntimeEnvironment.setQualifiers("+land");
        d.stack.get(d.stack.size() - 1).configurationChange().visible();
        d.settle(1500);
        ViewGroup box = (ViewGroup) d.top().findViewById(R.id.fragment_fl_contnet);
        int shown = 0;
        // Counts the visible children of the fragment container. Exactly one means the members
        // list is not stacked under a second copy.
        for (int i = 0; i < box.getChildCount(); i++) {
            shown += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        // The recreated activity is taken from the top of the stack, and its members list must
        // load its first 10 rows again.
        list(d.top(), R.id.fragment_lv_members, 10);
    }

    /** Waits for the list to show this many rows of data. */
    private XListView list(final Activity activity, final int id, final int rows) {
        d.until(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on each poll, because a tab switch or recreation can
                // replace it. isShown() keeps a list on a hidden tab from matching.
                XListView lv = (XListView) activity.findViewById(id);
                return lv != null && lv.isShown() && rows(lv) == rows;
            }
        });
        return (XListView) activity.findViewById(id);
    }

    private static int rows(ListView lv) {
        // For example, a list with one header, one footer and 10 data rows reports a count of 12
        // and gives 10 here.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A tap on the footer (查看更多), then the rows the list shows once loaded. */
    private void more(XListView lv, int rows) {
        // Asking HeaderViewListAdapter for the last position's view returns the footer view
        // itself, so this clicks the real footer and not a copy.
        d.click(lv.getAdapter().getView(lv.getCount() - 1, null, lv));
        d.settle(1500);
        assertEquals(rows, rows(lv));
    }

    /** At the top of the list, a finger pulls it down past its header and lets go. */
    private void pull(XListView lv, int rows) {
        // Scrolling to position 0 first puts the header on screen, so the drag starts at the top
        // of the list.
        row(lv, 0);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Twelve moves from y 60 to y 610 in steps of 50, after a down at y 10, drag 600 pixels.
        // All events share one timestamp.
        for (int y = 60; y <= 610; y += 50) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        d.settle(1500);
        assertEquals(rows, rows(lv));
    }

    /** The row at this list position (headers counted), scrolled into view. */
    private View row(ListView lv, int position) {
        // The position includes headers. Subtracting the first visible position turns it into a
        // child index.
        lv.setSelection(position);
        d.step();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private String text(ListView lv, int position, int id) {
        return ((TextView) row(lv, position).findViewById(id)).getText().toString();
    }

    private void shows(final Activity activity, final int id, final String text) {
        d.until(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling on exact text lets a detail screen fill in from the network before its
                // fields are read.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    private PopupWindow popup(String text, int id) {
        // Settles first so the popup has time to appear. If none was ever shown, the latest popup
        // is null and the next line throws.
        d.settle(800);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(text, ((TextView) popup.getContentView().findViewById(id)).getText().toString());
        return popup;
    }

    private static boolean focused(Activity activity, int dot) {
        int color = ((GradientDrawable) activity.findViewById(dot).getBackground()).getColor().getDefaultColor();
        // A dot counts as focused only when its fill colour equals the deepred colour resource.
        return color == activity.getResources().getColor(R.color.deepred);
    }

    private VideoShowActivity video(String title, String name, String description) {
        VideoShowActivity show = d.waitFor(VideoShowActivity.class, 3000);
        // The description is waited for first, because it arrives with the loaded data. Title and
        // owner are read only after it.
        shows(show, R.id.fragment_video_tv_content, description);
        assertEquals(title, ((TextView) show.findViewById(R.id.fragment_video_tv_title)).getText().toString());
        assertEquals(name, ((TextView) show.findViewById(R.id.fragment_video_show_tv_username)).getText().toString());
        return show;
    }

    private static <T> T child(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) {
                return cls.cast(group.getChildAt(i));
            }
        }
        // A missing child fails the test with the type's simple name in the message.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The device turns as the activity asked; the activity handles the turn itself. */
    private void turn(Activity activity, int requested, String qualifiers) {
        // The activity must already have requested this orientation. That shows the board tap set
        // it before the device turns.
        assertEquals(requested, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers(qualifiers);
        d.stack.get(d.stack.size() - 1).configurationChange().visible();
        d.step();
        // The same activity must still be on top after the configuration change, so the turn was
        // handled without recreating it.
        assertSame(activity, d.top());
    }
}

