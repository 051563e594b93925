/*
 * Starts the app from its launcher intent, as a device launcher would, and prints the visible view
 * tree of the first screen to standard output. It then checks that the level-meter and spectrum
 * rows are shown. Those rows, and back, must start the level meter, band and exit screens.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import real.time.audio.sound.spectrum.analyzer.common.ExitActivity;

/** Starts the app as the launcher does and prints its first screen (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the package's launch intent rather than being named, so
        // the test follows whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // screen lists only visible views, each with its id written as #name, so these checks fail
        // if a row is hidden or its id is renamed.
        String screen = TestSupport.screen(home.findViewById(android.R.id.content));
        System.out.println(screen);
        assertTrue(screen.contains("#linSLM"));
        assertTrue(screen.contains("#linSpect"));

        home.findViewById(R.id.linSLM).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.linSpect).performClick();
        assertEquals(FiltersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on the home screen does not close it but starts the exit screen.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
