package com.example.he.lookyi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: `mvn -q test -Dtest=StartApp`): starts the API stand-in, launches the
 * launcher activity with Robolectric as the host, builds each activity the app starts, saves a PNG
 * of each screen it reaches under target/screens/, and stops once the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        Activity shown = driver.launch();
        int screens = 0;
        // The quiet period counts from launch and restarts with each new top activity.
        long quietSince = System.currentTimeMillis();
        driver.settle(500);
        System.out.println("screen: " + AppDriver.snap(shown, (++screens) + "-" + shown.getClass().getSimpleName()));
        // The app waits for the user once no new screen came for 5 s.
        while (System.currentTimeMillis() - quietSince < 5000) {
            driver.step();
            // Compared by identity, so a new instance of the same activity class also counts as a
            // new screen.
            if (driver.top() != shown) {
                shown = driver.top();
                quietSince = System.currentTimeMillis();
                // A newly reached screen gets a longer settle than the first one before its PNG is
                // saved.
                driver.settle(1000);
                System.out.println("screen: " + AppDriver.snap(shown, (++screens) + "-" + shown.getClass().getSimpleName()));
            }
        }
        System.out.println("waiting for the user on " + shown.getClass().getSimpleName());
    }
}
