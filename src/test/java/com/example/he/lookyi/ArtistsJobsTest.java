/*
 * Robolectric tests that start each case from the main screen through AppDriver and walk the
 * artists tab and the pages an artist's row opens: the list, the artist page, photos, works, posts
 * and profile. They check list contents, paging, image strips, the pop-up photo pager and the
 * log-in prompts. Helpers wait by polling conditions instead of sleeping. until hands a Callable
 * to driver.until, and untilRows, untilLoaded and untilToast build Callables over adapter counts,
 * image drawables and the latest toast. Row numbers given to the helpers are positions in the
 * list's own adapter, and row() adds the header count before scrolling. Each test reuses the
 * MainActivity it got from driver.toMain() after returning to it.
 */
package com.example.he.lookyi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.he.lookyi.activity.FriendsCommentActivity;
import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.PerformerActivity;
import com.example.he.lookyi.activity.UserInformationActivity;
import com.example.he.lookyi.activity.UserPhotoActivity;
import com.example.he.lookyi.activity.VideoShowActivity;
import com.example.he.lookyi.activity.WorksActivity;
import com.example.he.lookyi.weight.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The artists tab and the screens an artist's page opens: list, page, photos, works, posts, profile. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsJobsTest {
    /**
     * JUnit makes a new instance of the class for each test method, so each test gets its own
     * driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * The XListView's adapter is a HeaderViewListAdapter around the app's adapter. Counting the
     * wrapped adapter leaves out header and footer rows. The cast throws if the adapter is not
     * wrapped, so untilRows checks getAdapter() for null before calling this.
     */
    static ListAdapter own(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any id in the activity's window is found, not only
     * ids inside one row.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Which image a view shows: the colour of the downloaded bitmap (each seed image has its own); null while loading. */
    static String source(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // Any drawable other than a ReusableBitmapDrawable, such as a placeholder or no drawable
        // at all, counts as not yet loaded. That is what lets the until helpers poll on this
        // method.
        if (d == null || !d.getClass().getSimpleName().equals("ReusableBitmapDrawable")) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        // The centre pixel's ARGB int is printed in hex. For example, an opaque pixel 0xFF336699
        // is a negative int and prints as "ff336699". Tests compare these strings to tell one
        // image from another.
        return Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    static PopupWindow popup() {
        // Robolectric records the latest popup window on the application's shadow. This is null
        // before any popup is shown, which is why the posts and profile tests check for null
        // before calling isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    void until(final Callable<Boolean> c) {
        // All waits in this class share a limit of 10000, passed to driver.until.
        driver.until(10000, c);
    }

    void untilRows(final XListView list, final int n) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The count must equal n exactly. If a load overshoots, for example 14 rows while
                // waiting for 10, the wait runs until the limit.
                return list.getAdapter() != null && own(list).getCount() == n;
            }
        });
    }

    void untilLoaded(final View... views) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (View v : views) {
                    // A single view still loading makes the whole condition false, so the wait
                    // ends only once every given view shows a downloaded bitmap.
                    if (source(v) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    void untilToast(final String text) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Compares against the latest toast only. An earlier toast with the same text,
                // still recorded, also satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Scrolls the list to a row of its own adapter and gives the row's view on screen. */
    View row(XListView list, int row) {
        // setSelection takes a position in the full list, headers included, so the header count is
        // added. The step lets the list lay out before its children are read.
        list.setSelection(row + list.getHeaderViewsCount());
        driver.step();
        // Child indexes count from the first visible position. For example, row 3 with one header,
        // while position 2 is the first visible, gives child 4 - 2 = 2.
        return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps a row of the artists tab; the artist's page once its photo strip has come. */
    UserInformationActivity openArtist(MainActivity main, int row, final int tiles) {
        XListView list = (XListView) main.findViewById(R.id.artists_listview);
        untilRows(list, 10);
        // The item position row + 1 assumes exactly one header in the artists list; the id passed
        // is the adapter row.
        list.performItemClick(row(list, row), row + 1, row);
        driver.step();
        UserInformationActivity info = driver.waitFor(UserInformationActivity.class, 3000);
        final LinearLayout strip = (LinearLayout) info.findViewById(R.id.fragment_mRadioGroup_content);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // tiles is the expected child count of the photo strip. An artist with no photos
                // is passed 0 and is recognised by the strip being GONE. Elsewhere, 8 tiles for
                // the first artist and 4 for an artist with three photos show that the count
                // includes a trailing "more" tile.
                return strip.getChildCount() == tiles || tiles == 0 && strip.getVisibility() == View.GONE;
            }
        });
        return info;
    }

    /** The image the pop-up pager shows; null while none. */
    static String shownSource(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one at rest on
            // screen. Children with zero width are not laid out yet and are skipped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0) {
                return source(pager.getChildAt(i));
            }
        }
        return null;
    }

    /** Waits for the pop-up pager to show an image, checks it is this one; the counter. */
    String pagerShows(String image) {
        final ViewPager pager = (ViewPager) popup().getContentView().findViewById(R.id.popupwindow_vp);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shownSource(pager) != null;
            }
        });
        // The pager must show the same image, by centre-pixel colour, as the view that was tapped.
        assertEquals(image, shownSource(pager));
        View v = popup().getContentView();
        // Gives the counter as "left/right", for example "11/14" for the eleventh of fourteen
        // photos.
        return text(v, R.id.popup_tv_left) + "/" + text(v, R.id.popup_tv_right);
    }

    /** Types into LoginActivity and logs in; back where the log-in returns to. */
    void logInHere(String account) {
        LoginActivity login = driver.waitFor(LoginActivity.class, 3000);
        ((EditText) login.findViewById(R.id.fragment_login_et_phone)).setText(account);
        ((EditText) login.findViewById(R.id.fragment_login_et_password)).setText("123456");
        driver.click(login.findViewById(R.id.fragment_login_iv_btn));
        // Log-in can take longer than opening a screen, so this waits up to 15000 instead of the
        // 3000 used elsewhere, then settles so the screen can finish reloading.
        driver.waitFor(MainActivity.class, 15000);
        driver.settle(500);
    }

    @Test
    public void artistsListShowsTheArtistsAndRefreshAndLoadMoreNeitherRepeatNorDrop() {
        MainActivity main = driver.toMain();
        XListView list = (XListView) main.findViewById(R.id.artists_listview);
        untilRows(list, 10);
        View first = row(list, 0);
        untilLoaded(first.findViewById(R.id.view_artists_listview_iv));
        // The first row's name, kind, fans and city are joined with single spaces, so the check
        // covers all four views in one assertion.
        assertEquals("林晓月 个人 15粉丝 北京", text(first, R.id.view_artists_listview_tvTitle) + " "
                + text(first, R.id.view_artists_listview_tvperson) + " " + text(first, R.id.view_artists_listview_tvfan)
                + " " + text(first, R.id.view_artists_listview_tvaddress));
        // The fifth artist is checked to show the group kind rather than the individual kind of
        // the first artist.
        assertEquals("团体", text(row(list, 4), R.id.view_artists_listview_tvperson));

        driver.more(list);
        untilRows(list, 14);
        assertEquals("白一凡", text(row(list, 13), R.id.view_artists_listview_tvTitle));
        // After each load-more the test settles for 2500 before asking again.
        driver.settle(2500);
        driver.more(list);
        // A second load-more past the last page only raises the no-more-data toast. The count must
        // stay at 14 and not grow or repeat rows.
        untilToast("暂无更多数据");
        assertEquals(14, own(list).getCount());

        // The pull is done from the top. Afterwards the refresh must reset the list to the first
        // page of 10 rows.
        list.setSelection(0);
        driver.step();
        driver.pull(list);
        untilRows(list, 10);
        driver.settle(2500);
        driver.more(list);
        untilRows(list, 14);
        List<String> names = new ArrayList<>();
        // Reading all 14 names after refresh and paging again proves the two pages join with no
        // repeat or gap.
        for (int i = 0; i < 14; i++) {
            names.add(text(row(list, i), R.id.view_artists_listview_tvTitle));
        }
        assertEquals(Arrays.asList("林晓月", "陈子墨", "苏婉清", "周一鸣", "星河乐队", "许若溪", "韩东阳", "青柠舞团", "沈雨桐",
                "顾北辰", "叶知秋", "唐小棠", "远山艺术中心", "白一凡"), names);
    }

    @Test
    public void artistPageShowsTheArtistAndUpToSevenThumbnailsThatSwapTheBigPhoto() {
        MainActivity main = driver.toMain();
        // The first artist has seven photo thumbnails plus the "more" tile at index 7.
        UserInformationActivity info = openArtist(main, 0, 8);
        assertEquals("林晓月", text(info, R.id.fragment_tv_username));
        assertEquals("青年舞蹈演员，擅长古典舞与现代舞。", text(info, R.id.tv_title));
        LinearLayout strip = (LinearLayout) info.findViewById(R.id.fragment_mRadioGroup_content);
        final View big = info.findViewById(R.id.fragment_iv_big);
        final View third = strip.getChildAt(2);
        untilLoaded(big, third);
        // The big photo's image is recorded before the tap. The wait then holds until it changes,
        // so the assertion below does not compare an image that has not been replaced yet.
        final String head = source(big);
        assertTrue(strip.getChildAt(7).findViewById(R.id.icon_more_photo) != null);
        driver.click(third);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !head.equals(source(big));
            }
        });
        assertEquals(source(third), source(big));

        // 三张照片：三格加“更多”；没有照片：不显示图片条
        driver.click(info.findViewById(R.id.fragment_userimfornation_iv_back));
        driver.waitFor(MainActivity.class, 3000);
        openArtist(main, 2, 4);
        // The artist-page variable still refers to the first artist, so the back button is found
        // on the activity currently on top.
        driver.click(driver.top().findViewById(R.id.fragment_userimfornation_iv_back));
        driver.waitFor(MainActivity.class, 3000);
        // The fourth artist has no photos, so openArtist waits for the strip to be GONE.
        openArtist(main, 3, 0);
    }

    @Test
    public void photosShowThreeARowPageWithoutRepeatsAndOpenThePopUpPager() {
        MainActivity main = driver.toMain();
        UserInformationActivity info = openArtist(main, 0, 8);
        driver.click(((LinearLayout) info.findViewById(R.id.fragment_mRadioGroup_content)).getChildAt(7)
                .findViewById(R.id.icon_more_photo));
        UserPhotoActivity photos = driver.waitFor(UserPhotoActivity.class, 3000);
        XListView list = (XListView) photos.findViewById(R.id.activity_photo_lv_xlistview);
        // The photos list starts at 4 rows of three, then grows to 5.
        untilRows(list, 4);
        driver.settle(1500);
        driver.more(list);
        untilRows(list, 5);
        driver.settle(1500);
        driver.more(list);
        untilToast("暂无更多数据");
        list.setSelection(0);
        driver.step();
        // After the pull, the count returning to 4 shows that refresh drops the second page
        // instead of keeping it.
        driver.pull(list);
        driver.settle(1500);
        assertEquals(4, own(list).getCount());
        driver.more(list);
        untilRows(list, 5);
        // 第4行是10、11、12三张，第5行是13、14
        View fourth = row(list, 3);
        View fifth = row(list, 4);
        for (int id : new int[]{R.id.activity_left_iv_photo, R.id.activity_center_iv_photo, R.id.activity_right_iv_photo}) {
            assertEquals(View.VISIBLE, fourth.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, fifth.findViewById(R.id.activity_right_iv_photo).getVisibility());

        View eleventh = fourth.findViewById(R.id.activity_center_iv_photo);
        untilLoaded(eleventh);
        driver.click(eleventh);
        assertEquals("11/14", pagerShows(source(eleventh)));
        popup().dismiss();
        // The first cell of the first row must open the pager at "1/14". That checks that the
        // pager index follows the tapped cell rather than the last one opened.
        View first = row(list, 0).findViewById(R.id.activity_left_iv_photo);
        untilLoaded(first);
        driver.click(first);
        assertEquals("1/14", pagerShows(source(first)));
    }

    @Test
    public void worksShowTwoARowPageWithoutRepeatsAndOpenTheTappedWork() {
        MainActivity main = driver.toMain();
        driver.click(openArtist(main, 0, 8).findViewById(R.id.fragment_one_rl_btn));
        WorksActivity works = driver.waitFor(WorksActivity.class, 3000);
        XListView list = (XListView) works.findViewById(R.id.activity_photo_lv_xlistview);
        // Works come two a row: 5 rows first, 6 after load-more. The same refresh-then-page
        // sequence as the photos test must land on 5 and then 6 again.
        untilRows(list, 5);
        driver.settle(1500);
        driver.more(list);
        untilRows(list, 6);
        driver.settle(1500);
        list.setSelection(0);
        driver.step();
        driver.pull(list);
        driver.settle(1500);
        assertEquals(5, own(list).getCount());
        driver.more(list);
        untilRows(list, 6);
        driver.settle(1500);
        driver.more(list);
        untilToast("暂无更多数据");
        assertEquals(6, own(list).getCount());

        // The right cell of the sixth row is the last work on the second page. Its video screen
        // must give that work's title and the owner's caption.
        driver.click(row(list, 5).findViewById(R.id.activity_right_iv_photo));
        VideoShowActivity video = driver.waitFor(VideoShowActivity.class, 3000);
        assertEquals("山色·舞", text(video, R.id.fragment_video_tv_title));
        assertEquals("林晓月的作品", text(video, R.id.fragment_video_show_tv_username));

        // 苏婉清有两部作品：一行
        driver.click(video.findViewById(R.id.fragment_video_show_iv_back));
        driver.waitFor(WorksActivity.class, 3000);
        driver.click(works.findViewById(R.id.fragment_photo_iv_back));
        driver.click(driver.waitFor(UserInformationActivity.class, 3000).findViewById(R.id.fragment_userimfornation_iv_back));
        driver.waitFor(MainActivity.class, 3000);
        driver.click(openArtist(main, 2, 4).findViewById(R.id.fragment_one_rl_btn));
        // The third artist's works screen must reach exactly one row.
        untilRows((XListView) driver.waitFor(WorksActivity.class, 3000).findViewById(R.id.activity_photo_lv_xlistview), 1);
    }

    @Test
    public void postsAskForALogInThenShowTheArtistAndPostsWithTheirPictures() {
        MainActivity main = driver.toMain();
        driver.click(openArtist(main, 0, 8).findViewById(R.id.fragment_two_rl_btn));
        driver.waitFor(FriendsCommentActivity.class, 3000);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // While logged out, the posts screen opens a popup. The popup may not exist yet
                // when polling starts, hence the null check.
                return popup() != null && popup().isShowing();
            }
        });
        assertEquals("请先登录", text(popup().getContentView(), R.id.fragment_dilog_title));
        // Cancelling the prompt leaves the posts screen and returns to the artist page, which the
        // next line waits for.
        driver.click(popup().getContentView().findViewById(R.id.fragment_rl_cancel));
        driver.click(driver.waitFor(UserInformationActivity.class, 3000).findViewById(R.id.fragment_userimfornation_iv_back));

        driver.logIn(driver.waitFor(MainActivity.class, 3000), "13800000016", "123456");
        // After log-in, the test goes back to the artists tab before opening the same artist
        // again.
        driver.tab(main, 0);
        driver.click(openArtist(main, 0, 8).findViewById(R.id.fragment_two_rl_btn));
        final FriendsCommentActivity posts = driver.waitFor(FriendsCommentActivity.class, 3000);
        XListView list = (XListView) posts.findViewById(R.id.activity_friends_lv);
        untilRows(list, 10);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The header's follow state arrives with the data. Waiting for the followed text
                // makes sure the header is filled before the name and introduction are checked.
                return text(posts, R.id.activity_attention).equals("已关注");
            }
        });
        assertEquals("林晓月", text(posts, R.id.friends_tv_username));
        assertEquals("青年舞蹈演员，擅长古典舞与现代舞。", text(posts, R.id.activity_indruction));

        // 第3条两张图、第2条一张：各自的图片在弹出的翻页里
        View third = row(list, 2);
        assertEquals("感谢每一位来看演出的朋友。", text(third, R.id.friends_connect));
        GridView grid = (GridView) third.findViewById(R.id.activity_friends_gv);
        View picture = grid.getChildAt(1);
        untilLoaded(picture);
        // performItemClick takes the grid position and id. The second picture of a two-picture
        // post must open the pager at "2/2".
        grid.performItemClick(picture, 1, 1);
        assertEquals("2/2", pagerShows(source(picture)));
        popup().dismiss();
        grid = (GridView) row(list, 1).findViewById(R.id.activity_friends_gv);
        picture = grid.getChildAt(0);
        untilLoaded(picture);
        grid.performItemClick(picture, 0, 0);
        assertEquals("1/1", pagerShows(source(picture)));
        popup().dismiss();

        driver.more(list);
        // Posts page from 10 rows to 12; a further load-more only toasts.
        untilRows(list, 12);
        driver.settle(1500);
        driver.more(list);
        untilToast("暂无更多数据");
        assertEquals(12, own(list).getCount());

        // 星河乐队只有两条动态，第2条有三张图：翻到第三张
        list.setSelection(0);
        driver.step();
        driver.click(posts.findViewById(R.id.friends_iv_back));
        driver.click(driver.waitFor(UserInformationActivity.class, 3000).findViewById(R.id.fragment_userimfornation_iv_back));
        // The fifth artist has four photos, so its strip has 5 tiles. Its posts list holds just 2
        // rows.
        driver.click(openArtist(driver.waitFor(MainActivity.class, 3000), 4, 5).findViewById(R.id.fragment_two_rl_btn));
        final FriendsCommentActivity band = driver.waitFor(FriendsCommentActivity.class, 3000);
        list = (XListView) band.findViewById(R.id.activity_friends_lv);
        untilRows(list, 2);
        grid = (GridView) row(list, 1).findViewById(R.id.activity_friends_gv);
        picture = grid.getChildAt(2);
        untilLoaded(picture);
        grid.performItemClick(picture, 2, 2);
        assertEquals("3/3", pagerShows(source(picture)));
    }

    @Test
    public void profileAsksForALogInThenShowsTheFieldsAndFollowTurnsToFollowed() {
        MainActivity main = driver.toMain();
        // With no photo strip, the fourth artist's big photo is the tap that opens the profile
        // screen.
        driver.click(openArtist(main, 3, 0).findViewById(R.id.fragment_iv_big));
        driver.waitFor(PerformerActivity.class, 3000);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        // While logged out, the profile shows a session-expired dialog. Confirming it leads to the
        // log-in screen.
        assertEquals("token超时失效", text(popup().getContentView(), R.id.fragment_dilog_title));
        driver.click(popup().getContentView().findViewById(R.id.fragment_rl_determine));
        logInHere("13800000016");
        // After this log-in the driver's stack holds one activity, so the profile and artist
        // screens below it are gone.
        assertEquals(1, driver.stack.size());

        driver.tab(main, 0);
        driver.click(openArtist(main, 3, 0).findViewById(R.id.fragment_iv_big));
        final PerformerActivity profile = driver.waitFor(PerformerActivity.class, 3000);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.activity_attention).equals("关注");
            }
        });
        // 周一鸣没有头像：图片位显示默认图，遮罩收起
        assertEquals(View.GONE, profile.findViewById(R.id.activity_prograssbar).getVisibility());
        // Ten profile fields are joined with single spaces. Unset fields show the "not filled in"
        // text instead of being blank.
        assertEquals("周一鸣 B 175 未填写 31 未填写 未填写 2000 脱口秀演员 脱口秀演员，喜欢讲身边的小事。",
                text(profile, R.id.activity_tv_name) + " " + text(profile, R.id.activity_tv_xuetype) + " "
                        + text(profile, R.id.activity_tv_height) + " " + text(profile, R.id.activity_tv_weight) + " "
                        + text(profile, R.id.activity_tv_old) + " " + text(profile, R.id.activity_tv_sanwei) + " "
                        + text(profile, R.id.activity_tv_scool) + " " + text(profile, R.id.activity_tv_money) + " "
                        + text(profile, R.id.activity_type_content) + " " + text(profile, R.id.activity_jieshao_content));
        driver.click(profile.findViewById(R.id.btn_rl));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.activity_attention).equals("已关注");
            }
        });
        // Once followed, the follow button is disabled, so it cannot be tapped again.
        assertFalse(profile.findViewById(R.id.btn_rl).isEnabled());

        // 再进来时由getUserIndex的is_fans显示已关注
        driver.click(profile.findViewById(R.id.fragment_userimfornation_iv_back));
        // Back from the profile lands on the artist page, whose big photo opens a fresh profile
        // screen.
        driver.click(driver.waitFor(UserInformationActivity.class, 3000).findViewById(R.id.fragment_iv_big));
        final PerformerActivity again = driver.waitFor(PerformerActivity.class, 3000);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(again, R.id.activity_attention).equals("已关注");
            }
        });
        assertFalse(again.findViewById(R.id.btn_rl).isEnabled());

        // 他的动态页头部同样给出简介和关注状态
        driver.click(again.findViewById(R.id.fragment_userimfornation_iv_back));
        driver.click(driver.waitFor(UserInformationActivity.class, 3000).findViewById(R.id.fragment_two_rl_btn));
        final FriendsCommentActivity posts = driver.waitFor(FriendsCommentActivity.class, 3000);
        until(() -> text(posts, R.id.activity_attention).equals("已关注"));
        assertEquals("脱口秀演员，喜欢讲身边的小事。", text(posts, R.id.activity_indruction));
        // The posts header must also hide its progress overlay for an artist without an avatar.
        assertEquals(View.GONE, posts.findViewById(R.id.activity_prograssbar).getVisibility());
    }
}
