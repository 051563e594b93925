/*
 * Exercises the stand-alone band screen that the home screen's spectrum row opens. It covers the
 * band bars fed by a fake tone, pause, the end of the capture threads on pause, permission
 * requests, the toolbar menu's intents and the consent screen whose choice changes the next ad
 * request. Each test starts the screen through launch, which builds a fresh home screen and
 * replays its start intent. The single controller field lets tearDown stop whatever was launched
 * last. TestSupport supplies the microphone tone and the timed looper runs the capture threads
 * need.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.level;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.run;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import real.time.audio.sound.spectrum.analyzer.common.ChangeConsent_Activity;
import real.time.audio.sound.spectrum.analyzer.common.Privacy_Policy_activity;

/** The stand-alone band screen, opened from the home screen, its menu and the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

    /**
     * Holds the last launched screen. It is null until launch runs, and tearDown returns at once
     * in that case.
     */
    private ActivityController<FiltersActivity> controller;

    @After
    public void tearDown() {
        if (controller == null) return;
        // Pausing first and waiting 200 ms gives the screen's worker threads time to end before
        // stop and destroy.
        controller.pause();
        run(200);
        controller.stop().destroy();
    }

    private FiltersActivity launch() {
        // Tests that launch twice would otherwise leave the earlier screen, and its threads,
        // running beside the new one.
        if (controller != null) tearDown();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linSpect).performClick();
        controller = Robolectric.buildActivity(FiltersActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Gives the capture threads 300 ms to start and post their first results.
        run(300);
        return controller.get();
    }

    private static AdRequest adRequest(FiltersActivity activity) {
        // The ad view is the container's first child, and its last request is where the tests read
        // the network extras.
        return ((AdView) ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0)).getLastRequest();
    }

    private static Intent menu(FiltersActivity activity, int item) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns false for an id the toolbar menu lacks, so a missing
        // item fails here before any intent is read.
        assertTrue(menu.performIdentifierAction(item, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bandScreenShowsTheToneUnderItsPlainAd() {
        // Uses an amplitude of 8000 counts at 1000 Hz. level(8000) is the decibel value the bars
        // should show at the default sensitivity.
        TestSupport.tone(8000, 1000);
        FiltersActivity activity = launch();
        run(1500);
        List<BarEntry> bars = ((BarChart) activity.findViewById(R.id.Barchart)).getData().getDataSet().getEntries();
        // 29 bands plus two extra bars. The checks below read index 16 as the band holding the
        // tone and index 30, the last, as the global level.
        assertEquals(29 + 2, bars.size());
        assertEquals(level(8000), bars.get(16).getVal(), 1);
        assertEquals(level(8000), bars.get(30).getVal(), 1);
        assertEquals("A", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        // With no consent choice stored yet, the request carries no AdMob extras bundle at all.
        assertNull(adRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class));

        activity.findViewById(R.id.btnPauseFil).performClick();
        // An unchanged calculation count over 500 ms shows that pause stopped the computation.
        int count = activity.Calc_Thread.getCpt();
        run(500);
        assertEquals(count, activity.Calc_Thread.getCpt());

        controller.pause();                                   // leaving releases the microphone
        run(300);
        // All three threads must have ended, not merely idled.
        assertFalse(activity.Record_Thread.isAlive() || activity.Bridge_Thread.isAlive() || activity.Calc_Thread.isAlive());
        controller.resume();
        run(1500);
        bars = ((BarChart) activity.findViewById(R.id.Barchart)).getData().getDataSet().getEntries();
        // After resume the bars reach the tone's level again, so capture restarts on its own.
        assertEquals(level(8000), bars.get(16).getVal(), 1);
    }

    @Test
    public void withoutPermissionsTheBandScreenAsksForThem() {
        // No tone is set up here, so the microphone was never granted and the screen asks for
        // storage and microphone together.
        FiltersActivity activity = launch();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Only storage is granted before the relaunch. The capture thread must then never be
        // created, and both permissions are asked for again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = launch();                                  // storage alone starts no capture
        assertNull(activity.Record_Thread);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void menuOpensEachScreenOrIntent() {
        FiltersActivity activity = launch();
        run(300);
        // Takes that earlier intent off the queue, so menu reads the intent started by its own
        // item.
        shadowOf(activity).getNextStartedActivity();          // the permission dialog
        assertEquals(ChangeConsent_Activity.class.getName(), menu(activity, R.id.change_consent).getComponent().getClassName());
        // Share and contact come wrapped in a chooser, so the real intent sits under EXTRA_INTENT.
        Intent share = menu(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=real.time.audio.sound.spectrum.analyzer"));
        assertEquals("http://play.google.com/store/apps/details?id=real.time.audio.sound.spectrum.analyzer",
                menu(activity, R.id.rate).getDataString());
        Intent mail = menu(activity, R.id.contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Privacy_Policy_activity.class.getName(), menu(activity, R.id.privacy).getComponent().getClassName());
        // The up arrow is not an item of the toolbar menu, so it is sent straight to
        // onOptionsItemSelected, which must finish the screen.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentChoiceIsStoredAndTheNextAdRequestFollowsIt() {
        // Runs no first and yes second, so the second pass also checks that yes overwrites a
        // stored no.
        for (int choice : new int[]{R.id.lin_no, R.id.lin_yes}) {
            Intent open = menu(launch(), R.id.change_consent);
            ChangeConsent_Activity consent = Robolectric.buildActivity(ChangeConsent_Activity.class, open).setup().get();
            run(100);                                         // the consent update comes back
            // The text shows the consent update came back as inside the EEA; the dialog read next
            // holds the privacy link and the two choices.
            assertEquals("You are in EEA Country", ((TextView) consent.findViewById(R.id.txtConcent)).getText().toString().trim());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.txt_privacy).performClick();
            assertEquals(Privacy_Policy_activity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
            dialog.findViewById(choice).performClick();
            assertTrue(consent.isFinishing());

            // The choice lands in the pref_ads preferences under ads_const: no stores 1 and yes
            // stores 0, while -1 would mean nothing was stored.
            int stored = RuntimeEnvironment.getApplication().getSharedPreferences("pref_ads", Context.MODE_PRIVATE).getInt("ads_const", -1);
            assertEquals(choice == R.id.lin_no ? 1 : 0, stored);
            // A new launch builds a new ad request from the stored value. No adds an npa extra of
            // "1"; yes gives either no extras bundle or one without npa, and both read as null
            // here.
            AdRequest request = adRequest(launch());
            assertEquals(choice == R.id.lin_no ? "1" : null,
                    request.getNetworkExtrasBundle(AdMobAdapter.class) == null ? null
                            : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
    }
}
