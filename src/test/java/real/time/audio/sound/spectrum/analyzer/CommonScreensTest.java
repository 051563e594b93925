/*
 * Drives the exit and privacy screens under Robolectric. Each test builds the home screen and
 * presses back, which starts the exit screen, then builds that screen from the captured start
 * intent. The exit test checks that back is ignored and that the rate row opens a view intent. It
 * also checks that no finishes only the exit screen while yes finishes the home screen too. The
 * privacy test follows the exit screen's privacy link into the web page.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.run;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import real.time.audio.sound.spectrum.analyzer.common.ExitActivity;
import real.time.audio.sound.spectrum.analyzer.common.Privacy_Policy_activity;

/** The exit screen, reached by back on the home screen, and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    /**
     * Back on the home screen only records a start intent under Robolectric, so the exit screen is
     * built from that intent by hand. Calling this twice on one home gives two separate exit
     * screens.
     */
    private static ExitActivity exit(HomeActivity home) {
        home.onBackPressed();
        return Robolectric.buildActivity(ExitActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void exitYesClosesTheHomeScreenAndNoOnlyItself() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ExitActivity exit = exit(home);
        exit.onBackPressed();                                  // back does nothing
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.lin_rate).performClick();
        Intent rate = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=real.time.audio.sound.spectrum.analyzer", rate.getDataString());
        exit.findViewById(R.id.btnno).performClick();
        // Lets the threads run and idles the main looper for 100 ms, so work the click posted is
        // done before the finish is checked.
        run(100);
        assertTrue(exit.isFinishing());
        assertFalse(home.isFinishing());

        exit = exit(home);
        exit.findViewById(R.id.btnyes).performClick();
        run(100);
        assertTrue(exit.isFinishing());
        // Yes also finishes the home screen that started this exit screen, which no left open.
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyPageLoadsThePolicyAndHidesItsProgressOnceLoaded() {
        ExitActivity exit = exit(Robolectric.buildActivity(HomeActivity.class).setup().get());
        exit.findViewById(R.id.txt_privacy).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        Privacy_Policy_activity privacy = Robolectric.buildActivity(Privacy_Policy_activity.class, open).setup().get();
        WebView page = privacy.findViewById(R.id.privacy_webview);
        assertEquals("https://privacy-policy.example/", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.progressBar).getVisibility());
        // Robolectric loads no real page, so the test calls the client's page-finished callback
        // itself; that callback must hide the progress bar.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://privacy-policy.example/");
        assertEquals(View.GONE, privacy.findViewById(R.id.progressBar).getVisibility());
    }
}
