package cz.quanotix.orderkiss;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=AppStart`. The terminal stand-in is installed, the launcher
 * activity starts at the terminal's screen size, and the screen in front is drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.installTerminal();
        Activity screen = AppHost.launch();
        System.out.println("Screen in front: " + screen.getClass().getSimpleName()
                + ", drawn to " + AppHost.screenshot(screen, "start").getPath());
    }
}
