package com.example.he.lookyi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.WelcomeActivity;
import com.example.he.lookyi.weight.XListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a run: starts the API stand-in on the address Constant.HOST is set to,
 * launches the manifest's launcher activity, runs the main looper as time passes, and builds each
 * activity the app starts (pausing the one below, destroying the ones the app finishes), as Android would.
 */
public class AppDriver {
    /** Live activities, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Started intents that name no activity of the app (camera, gallery, crop...). */
    public final List<Intent> external = new ArrayList<>();

    public static ApiServer server() {
        // Only the port of lookyi.host is used, 18080 by default.
        return ApiServer.start(URI.create(System.getProperty("lookyi.host", "http://127.0.0.1:18080")).getPort());
    }

    public AppDriver() {
        server();
    }

    /** Launches the activity the manifest names as the launcher. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity found; a manifest with none throws here.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name);
        return show(main);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // Needs a component; step() calls show only for intents that name one in the app's
            // package.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // As on Android, the old top is paused before the new activity is built, and stopped only
        // after it is set up.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(controller);
        return controller.get();
    }

    /** One step of time: the main looper runs what is due, new activities are built, finished ones go. */
    public void step() {
        // Each step runs 100 ms of main-looper time; the real sleep below gives work on other
        // threads, such as HTTP calls, time to finish.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Drains every intent started since the last step, in order.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                show(next);
            } else {
                external.add(next);
            }
        }
        // Walks top-down, so a removal does not shift entries still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // Only finishing the top activity resumes the one below; it was stopped when it
                // was covered, so it is restarted first.
                if (wasTop) {
                    c.pause();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
                c.stop().destroy();
            }
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for this much time. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // At least one step runs, even for zero or negative ms.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void until(long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            // Checked before the first step, so a condition that already holds lets no time pass.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; top activity " + top());
                }
                step();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until an activity of this class is on top. */
    public <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
        until(timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
        return cls.cast(top());
    }

    /** Clicks a view as a user would, then lets the main looper run. */
    public void click(View view) {
        // performClick is false when no listener is set, which would leave the test waiting for
        // nothing.
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to clicks on " + view);
        }
        step();
    }

    /** From the launcher on a first run, past the welcome pager, to MainActivity with its tabs. */
    public MainActivity toMain() {
        launch();
        Activity welcome = waitFor(WelcomeActivity.class, 8000);
        ((ViewPager) welcome.findViewById(R.id.fragment_welcome_viewpager)).setCurrentItem(2);
        step();
        click(welcome.findViewById(R.id.view_welcome_three_btn));
        return waitFor(MainActivity.class, 3000);
    }

    /** Shows one of MainActivity's five tabs, as a tap on it does. */
    public void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        step();
    }

    /** Logs in from MainActivity through the user tab and LoginActivity, as a user does; back on MainActivity. */
    public void logIn(MainActivity main, String account, String password) {
        tab(main, 4);
        click(main.findViewById(R.id.user_fragment_rl_setting));
        LoginActivity login = waitFor(LoginActivity.class, 3000);
        ((EditText) login.findViewById(R.id.fragment_login_et_phone)).setText(account);
        ((EditText) login.findViewById(R.id.fragment_login_et_password)).setText(password);
        click(login.findViewById(R.id.fragment_login_iv_btn));
        waitFor(MainActivity.class, 15000);
        settle(500);
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File snap(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Pulls an XListView down past its header and lets go, as a finger does. */
    public void pull(XListView list) {
        long t = SystemClock.uptimeMillis();
        // 40 dp per event, 20 ms apart: at density 1 the finger is 240 px lower when it lifts at
        // the sixth event.
        float dy = 40 * list.getResources().getDisplayMetrics().density;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, 100 + i * dy, 0));
        }
        step();
    }

    /** Taps an XListView's load-more footer. */
    public void more(XListView list) {
        // The footer is the adapter's last item.
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }
}
