/*
 * Tests the three-page level meter screen, which is opened from the home screen's level row while
 * TestSupport feeds a sine tone into the shadowed microphone. Page 0 is the level meter, page 1
 * the bands and page 2 calibration. Much of the screen's state is static on MainActivity: the view
 * pager, the calculation thread, the chosen indicators, calibration, band settings and the
 * microphone-asked flag. So setUp resets it before every test, and tests read it directly. launch
 * builds the screen and swipes to a page, page finds a view inside the shown fragment of a given
 * type, and tearDown pauses, waits and destroys.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.level;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.run;
import static real.time.audio.sound.spectrum.analyzer.TestSupport.runUntil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The three pages of MainActivity, opened from the home screen, fed by a tone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch. tearDown returns early when no screen was launched, or when a test has
     * already torn down and cleared it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, hence the reflection. Clearing the map makes the provider build its
        // roots again from this test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // These statics outlive any one activity, so values left by an earlier test would change
        // the defaults the next test checks.
        MainActivity.SLMlistSelected = null;
        MainActivity.permMicAsked = false;
        MainActivity.isCalibrated = false;
        MainActivity.BnFilter = MainActivity.BnFW = MainActivity.BnTW = 0;
        // The export writes into the external files dir, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (controller == null) return;
        controller.pause();
        run(200);                                             // the print threads end
        controller.stop().destroy();
    }

    /** Opens the level meter from the home screen, then swipes to the given page. */
    private void launch(int page) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linSLM).performClick();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = controller.get();
        // viewPager is static, so this reaches the pager of the activity just built.
        MainActivity.viewPager.setCurrentItem(page);
        run(300);
    }

    private View page(Class<? extends Fragment> type, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Takes the first fragment of that type the manager holds; a fragment whose view is
            // not created yet would throw here.
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError(type + " not shown");
    }

    private static double last(List<? extends Entry> entries) {
        // Reads the newest point of a curve; an empty list would throw.
        return entries.get(entries.size() - 1).getVal();
    }

    @Test
    public void slmPageDrawsTheIndicatorsAndPausesPlaysAndResets() {
        TestSupport.tone(8000, 1000);
        launch(0);
        run(1500);
        List<ILineDataSet> curves = ((LineChart) page(SlmFragment.class, R.id.chart)).getData().getDataSets();
        assertEquals(2, curves.size());                       // LAF and LAeq by default
        // More than five points on the LAeq curve shows the chart kept adding points during the
        // 1.5 s run.
        assertTrue(curves.get(1).getEntries().size() > 5);
        // The tone's amplitude never changes, so both the fast level and the running average
        // settle within 0.5 dB of level(8000).
        assertEquals(level(8000), last(curves.get(0).getEntries()), 0.5);
        assertEquals(level(8000), last(curves.get(1).getEntries()), 0.5);

        page(SlmFragment.class, R.id.btnPause).performClick();
        // The calculation count is read as the number of computed rows, and pausing must freeze
        // it.
        int count = MainActivity.Calc_Thread.getCpt();
        run(500);
        assertEquals(count, MainActivity.Calc_Thread.getCpt());
        assertEquals(View.VISIBLE, page(SlmFragment.class, R.id.btnPlay).getVisibility());

        page(SlmFragment.class, R.id.btnPlay).performClick();   // a new measurement
        // Play starts over, so the count falls below the paused value at once, before any run.
        assertTrue(MainActivity.Calc_Thread.getCpt() < count);
        run(500);
        assertTrue(MainActivity.Calc_Thread.getCpt() > 1);
        page(SlmFragment.class, R.id.btnRAZ).performClick();
        curves = ((LineChart) page(SlmFragment.class, R.id.chart)).getData().getDataSets();
        // Reset leaves a single point on the first curve.
        assertEquals(1, curves.get(0).getEntries().size());

        controller.pause();                                   // leaving ends the bridge and the calculation
        run(300);
        assertFalse(activity.Bridge_Thread.isAlive() || MainActivity.Calc_Thread.isAlive());
        controller.resume();
        run(500);
        // After resume the calculation counts again.
        assertTrue(MainActivity.Calc_Thread.getCpt() > 1);
    }

    @Test
    public void indicatorDialogKeepsOneToFourChoicesAcrossResumes() {
        TestSupport.tone(8000, 1000);
        launch(0);
        page(SlmFragment.class, R.id.relOption).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CheckBox laf = dialog.findViewById(R.id.checkbox_slm1), lcf = dialog.findViewById(R.id.checkbox_slm2),
                lzf = dialog.findViewById(R.id.checkbox_slm3), las = dialog.findViewById(R.id.checkbox_slm4),
                laeq = dialog.findViewById(R.id.checkbox_slm10);
        // LAF and LAeq are ticked by default.
        assertTrue(laf.isChecked() && laeq.isChecked());
        // Ticking LAS and LCF brings the choice to four, the most allowed.
        las.setChecked(true);
        lcf.setChecked(true);
        lzf.setChecked(true);                                 // a fifth is refused
        assertFalse(lzf.isChecked());
        // Unticking then takes the choice down toward LAeq alone.
        laf.setChecked(false);
        lcf.setChecked(false);
        las.setChecked(false);
        laeq.setChecked(false);                               // the last one stays
        assertTrue(laeq.isChecked());
        // LAS is ticked after LAeq yet is listed first, so the saved order is not the order of
        // ticking.
        las.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);

        // The choice is kept in the static SLMlistSelected, which is why setUp clears it.
        assertEquals(Arrays.asList("LAS", "LAeq"), MainActivity.SLMlistSelected);
        assertEquals("Indicators: LAS; LAeq", ((TextView) page(SlmFragment.class, R.id.tv2)).getText().toString());
        // Pause and resume must rebuild both the label and the chart from the chosen two
        // indicators rather than the defaults.
        controller.pause().resume();
        run(300);
        assertEquals("Indicators: LAS; LAeq", ((TextView) page(SlmFragment.class, R.id.tv2)).getText().toString());
        assertEquals(2, ((LineChart) page(SlmFragment.class, R.id.chart)).getData().getDataSets().size());
    }

    /** Presses export without storage permission, grants it and resumes as after the dialog. */
    private List<String> exportAfterPermission(Class<? extends Fragment> page) throws Exception {
        // Storage is not granted in these tests, so the first press only asks for it.
        page(page, R.id.fab).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity();          // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause and resume stand for the return from the permission dialog. The export then goes
        // ahead, so the next started activity is the share chooser.
        controller.pause().resume();
        run(300);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI of the app's FileProvider, not as a file path.
        assertEquals("content://com.dom.audioanalyzer.provider", uri.getScheme() + "://" + uri.getAuthority());
        String name = send.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject carries the file name. The URI path ends with it, and the file is read back
        // under it from the external files dir.
        assertTrue(uri.getPath().endsWith(name));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sound Level & Band Analyzer v1.2\n"));
        return Files.readAllLines(new File(activity.getExternalFilesDir(""), name).toPath());
    }

    @Test
    public void slmExportAsksForStorageThenWritesTheTsv() throws Exception {
        TestSupport.tone(8000, 1000);
        launch(0);
        run(1000);
        page(SlmFragment.class, R.id.btnPause).performClick();
        // The count is taken after pausing, so it equals the rows the export writes.
        int rows = MainActivity.Calc_Thread.getCpt();
        List<String> lines = exportAfterPermission(SlmFragment.class);

        assertEquals("Sound Level & Band Analyzer: v1.2", lines.get(0));
        assertEquals("Mode: \tSound level meter", lines.get(1));
        assertEquals("Last calibration\tNot calibrated", lines.get(2));
        assertTrue(lines.get(6).startsWith("Overload\t0"));
        assertTrue(lines.get(7).startsWith("Statistics\tLZE (dB)\tLZeq (dB)"));
        assertTrue(lines.get(10).startsWith("Time (s)\tLZE (dB)"));
        // 11 lines of header, statistics and column titles come first, then one line per computed
        // row. With rows = 30 the file has 41 lines.
        assertEquals(11 + rows, lines.size());
        String[] row = lines.get(lines.size() - 1).split("\t");
        // Each row has 17 tab-separated fields.
        assertEquals(17, row.length);
        assertEquals(level(8000), Double.parseDouble(row[7]), 0.5);   // LAeq
    }

    @Test
    public void bandPageShowsTheBandsAndExportsThemWhenPaused() throws Exception {
        TestSupport.tone(8000, 1000);
        launch(1);
        page(FiltersFragment.class, R.id.btnPlayFil).performClick();
        // Export stays disabled while a band measurement runs.
        assertFalse(page(FiltersFragment.class, R.id.fab).isEnabled());
        run(1500);
        List<BarEntry> bars = ((BarChart) page(FiltersFragment.class, R.id.Barchart)).getData().getDataSet().getEntries();
        assertEquals(29 + 2, bars.size());
        // Every other third-octave band stays below band 16, so the tone's energy falls into that
        // one band.
        for (int i = 0; i < 29; i++) assertTrue(i == 16 || bars.get(i).getVal() < bars.get(16).getVal());
        assertEquals(level(8000), bars.get(16).getVal(), 1);   // the 1000 Hz band
        assertEquals(level(8000), bars.get(30).getVal(), 1);   // global
        // The timer has moved off zero while measuring.
        assertFalse("00:00:00".contentEquals(((TextView) page(FiltersFragment.class, R.id.tViewTimer)).getText()));

        ((Spinner) page(FiltersFragment.class, R.id.fil_spinner1)).setSelection(1);   // octaves
        // Waits 1 s so the calculation rebuilds the bars for the new band set.
        run(1000);
        bars = ((BarChart) page(FiltersFragment.class, R.id.Barchart)).getData().getDataSet().getEntries();
        // 9 octave bands plus the same two extra bars; the tone now sits at index 5.
        assertEquals(9 + 2, bars.size());
        assertEquals(level(8000), bars.get(5).getVal(), 1);

        page(FiltersFragment.class, R.id.btnPauseFil).performClick();
        // Pausing enables export.
        assertTrue(page(FiltersFragment.class, R.id.fab).isEnabled());
        int rows = MainActivity.Calc_Thread.getCpt();
        List<String> lines = exportAfterPermission(FiltersFragment.class);
        // The mode line names the band set, weighting and time constant in use, and the A
        // weighting shows again in the unit line.
        assertEquals("Mode: \tOctave bands / A / Fast", lines.get(1));
        assertEquals("Unit: \t dBA", lines.get(2));
        assertTrue(lines.get(8).endsWith("\t8000 Hz\tGlobal"));
        // 9 header lines, then one line per row. Each row has the time, 9 band levels and the
        // global level: 11 fields.
        assertEquals(9 + rows, lines.size());
        assertEquals(1 + 9 + 1, lines.get(lines.size() - 1).split("\t").length);
    }

    /** The 10 s measurement by the given method, then saved at the slider's level. */
    private void calibrate(int method, int progress) {
        // Calibration is page 2. As the calls below use it, spinner position 0 is the
        // reference-level method and 1 the background-noise method.
        MainActivity.viewPager.setCurrentItem(2);
        ((Spinner) page(CalFragment.class, R.id.cal_spinner)).setSelection(method);
        run(100);
        page(CalFragment.class, R.id.btnPlayCal).performClick();
        // The measurement takes about 10 s of real time, and the save button appears only once it
        // has succeeded, so 15 s leaves a margin.
        runUntil(() -> page(CalFragment.class, R.id.fab).getVisibility() == View.VISIBLE, 15000);
        // A negative progress keeps the slider where the method left it.
        if (progress >= 0) ((SeekBar) page(CalFragment.class, R.id.seekBar)).setProgress(progress);
        page(CalFragment.class, R.id.fab).performClick();
        // Saving returns the pager to the level meter page.
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void calibrationByBothMethodsStoresTheSensitivityThatANewStartReads() throws Exception {
        TestSupport.tone(8000, 1000);
        launch(0);
        calibrate(1, -1);                                     // background noise: slider at 20.0 dBA
        // If the tone reads L dB at the start and the slider says it should read T, the expected
        // sensitivity is 16000 × 10^((L − T)/20). For L − T = 20 that gives 160000. The same 16000
        // base is used for the second calibration, not the first result.
        double expected = 16000 * Math.pow(10, (level(8000) - 20) / 20);
        assertEquals(expected, MainActivity.Calc_Thread.getSensitivity(), expected * 0.02);
        calibrate(0, 340);                                    // reference level: 94.0 dBA
        expected = 16000 * Math.pow(10, (level(8000) - 94) / 20);
        assertEquals(expected, MainActivity.Calc_Thread.getSensitivity(), expected * 0.02);
        assertTrue(MainActivity.isCalibrated);
        double stored = MainActivity.Calc_Thread.getSensitivity();
        // The calibration record in the internal files dir begins with the saved sensitivity and a
        // tab.
        String record = new String(Files.readAllBytes(new File(activity.getFilesDir(), "Data_Calibration").toPath()));
        assertTrue(record.startsWith(stored + "\t"));

        tearDown();                                           // a new start reads it back
        launch(0);
        // Exact equality: the new screen's calculation thread starts from the value saved in the
        // file.
        assertEquals(stored, MainActivity.Calc_Thread.getSensitivity(), 0);
        run(1000);
        // Once calibrated to 94 dBA, the same tone reads 94 dB in slot 6 of the level array.
        assertEquals(94, MainActivity.Calc_Thread.getL_Slm()[6], 0.5);
    }

    @Test
    public void calibrationFailsOnAnUnsteadyLevelOrAnOverload() {
        boolean[] overload = {false};
        // The tone is 1000 Hz. Its amplitude is 16000 for five blocks, then 500 for five,
        // alternating, so the level swings and calibration must call it unsteady. Once overload is
        // set, every block is 40000 counts, which tone clips to 32767.
        TestSupport.tone(1000, block -> overload[0] ? 40000 : (block / 5) % 2 == 0 ? 16000 : 500);
        launch(2);
        page(CalFragment.class, R.id.btnPlayCal).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        // Only the start of calFailure1 is compared, so the toast may carry more text after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.calFailure1)));
        assertEquals(View.VISIBLE, page(CalFragment.class, R.id.btnPlayCal).getVisibility());

        overload[0] = true;
        page(CalFragment.class, R.id.btnPlayCal).performClick();
        // The clipped tone must bring the overload message and no save button.
        runUntil(() -> ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.calFailure2)), 15000);
        assertEquals(View.GONE, page(CalFragment.class, R.id.fab).getVisibility());

        // An exception on a worker thread would not fail the test by itself, so a default handler
        // collects them instead.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            page(CalFragment.class, R.id.btnPlayCal).performClick();
            tearDown();                                       // the screen closes during the measurement
            // Cleared so the @After tearDown does not pause the destroyed screen a second time.
            controller = null;
            run(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list puts any collected crash into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void withoutTheMicrophoneThePlayButtonsAskForIt() {
        // No tone is set, so the microphone was never granted and launch has already asked for it.
        launch(0);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The flag is reset before each button, so its value shows that this press asked again.
        MainActivity.permMicAsked = false;
        page(SlmFragment.class, R.id.btnPlay).performClick();
        assertTrue(MainActivity.permMicAsked);
        MainActivity.permMicAsked = false;
        page(FiltersFragment.class, R.id.btnPlayFil).performClick();
        assertTrue(MainActivity.permMicAsked);
        // No row was computed without the microphone.
        assertEquals(0, MainActivity.Calc_Thread.getCpt());
    }
}
