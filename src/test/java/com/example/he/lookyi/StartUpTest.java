/*
 * Drives a first run of the app from its launcher through the welcome ViewPager to the main
 * screen. It checks that the pager has three pages and that its button shows only on the last
 * page. It then checks that the main screen opens on the first of five tabs, whose labels match
 * TABS in order.
 */
package com.example.he.lookyi;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Tab labels in on-screen order; index 0 is also the first title the main screen shows, and
     * the array length is the tab count asserted.
     */
    private static final String[] TABS = {"艺人看看", "明星活动", "看看影音", "演出信息", "我的信息"};

    @Test
    public void firstRunGoesFromSplashThroughTheWelcomePagerToTheFiveTabs() {
        AppDriver driver = new AppDriver();
        driver.launch();
        WelcomeActivity welcome = driver.waitFor(WelcomeActivity.class, 8000);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.fragment_welcome_viewpager);
        Button button = (Button) welcome.findViewById(R.id.view_welcome_three_btn);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(2);
        driver.step();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Going back to page 1 and then to page 2 again checks that the button's visibility
        // follows the page both ways, not only the first time.
        pager.setCurrentItem(1);
        driver.step();
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(2);
        driver.step();
        driver.click(button);

        MainActivity main = driver.waitFor(MainActivity.class, 3000);
        assertEquals(TABS[0], ((TextView) main.findViewById(R.id.main_fragment_tv_title)).getText().toString());
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(TABS.length, tabs.getTabCount());
        for (int i = 0; i < TABS.length; i++) {
            // Each indicator is inflated from the app's own layout, so its label is found by the
            // app's TextView id inside that indicator.
            TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.view_tabhost_textview);
            assertEquals(TABS[i], label.getText().toString());
        }
    }
}
