/*
 * Creates a three-page pager once in onCreate. On every resume it builds a fresh capture,
 * calculation and bridge thread trio, and on pause it tears them down through flags and
 * interrupts. Data goes from the capture thread's notify to the bridge, which copies each block
 * into the calculation and wakes it. The fragments then read levels through the static
 * Calc_Thread. Static fields also carry settings between fragments, and the stored calibration is
 * read on every resume, so each new calculation starts at the current sensitivity.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Hosts the sound level meter (page 0), band (page 1) and calibration (page 2) fragments. Like
 * FiltersActivity, every resume starts a capture, a calculation and the bridge between them; the
 * fragments reach them and the shared settings through the static members.
 */
public class MainActivity extends AppCompatActivity {

    private static final int PERMISSION_MIC = 1;
    private static final int PERMISSION_STORAGE = 2;

    /**
     * Permission states, rechecked on every resume and updated from the permission results.
     */
    public static boolean isPerm, permMicAsked, ispermStorage;
    /**
     * Replaced on every resume; the previous instance is interrupted in onPause.
     */
    public static CalcSLM Calc_Thread;
    public static int StartPage = 0;
    // Band page options: spinner positions of band set, frequency and time weighting
    public static int BnFilter = 0, BnFW = 0, BnTW = 0;
    public static List<String> SLMlistSelected;
    public static int SLMidStat;
    // ExportData applies its patterns to it
    public static DecimalFormat df = new DecimalFormat();
    public static boolean isCalibrated;
    public static String dateCalib;
    // Default microphone sensitivity in counts per pascal
    public static double Mff = 16000.0;
    public static ViewPager viewPager;

    private AudioCapture Record_Thread;
    Thread Bridge_Thread;
    /**
     * Bridge loop flag: set on resume when the microphone is available, cleared on pause.
     */
    private boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sls_activity_slm);

        viewPager = findViewById(R.id.viewpager);
        final String[] titles = {getString(R.string.tab_measure), "Bands", getString(R.string.tab_calibration)};
        // Every page that exists is resumed with the activity, so all of them share Calc_Thread.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new SlmFragment();
                if (position == 1) return new FiltersFragment();
                return new CalFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // All three pages stay created, so the calibration page reads Data_Calibration back on
        // every resume whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(StartPage);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a permission granted in the system settings takes effect
        // when the user comes back.
        isPerm = granted(Manifest.permission.RECORD_AUDIO);
        ispermStorage = granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The calibration page reads Data_Calibration back only after the level meter page has
        // started measuring, so the calculation starts from the stored sensitivity already.
        double sensitivity = storedSensitivity();
        if (isPerm) {
            Record_Thread = new AudioCapture(true);
            Record_Thread.start();
            // Takes the capture's rate and buffer size, so Tf matches the real duration of each
            // block.
            Calc_Thread = new CalcSLM(true, Record_Thread.getSampleRate(), Record_Thread.getBufferSize(), sensitivity);
        } else {
            // Without the microphone the calculation runs on fixed values and gets no data.
            Calc_Thread = new CalcSLM(true, 44100, 4096, sensitivity);
        }
        // Started even without the microphone, so the fragments always find a running calculation
        // to query.
        Calc_Thread.start();
        if (isPerm) {
            isStart = true;
            // The bridge keeps this resume's pair. A later resume replacing the static field
            // cannot redirect it, and the pause still ends it through its interrupt.
            final AudioCapture record = Record_Thread;
            final CalcSLM calc = Calc_Thread;
            Bridge_Thread = new Thread(new Runnable() {
                public void run() {
                    bridgeThread(record, calc);
                }
            }, "Bridge Thread");
            Bridge_Thread.start();
        }
        // The fragments resume after this, in onPostResume, with Calc_Thread in place.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the interrupts, so a bridge that is between waits leaves its loop.
        isStart = false;
        if (Record_Thread != null) {
            Record_Thread.setStopFlag(true);
            Record_Thread = null;
            // Interrupts the bridge waiting in record.wait(), which makes it return.
            Bridge_Thread.interrupt();
        }
        // Ends the calculation thread waiting for its next block.
        Calc_Thread.interrupt();
        Log.d("MainActivity", "onPause");
    }

    /**
     * Hands each block that the capture announces with notify to the calculation, as
     * FiltersActivity.bridgeThread does. An interrupt (onPause) ends it.
     */
    private void bridgeThread(AudioCapture record, CalcSLM calc) {
        while (isStart) {
            synchronized (record) {
                try {
                    // Waits on the capture object's monitor, so it only proceeds after the capture
                    // calls notify on itself.
                    record.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            // The copy must come before the wake-up; onResume alone would reprocess the previous
            // block.
            calc.setAudioData(record.getAudioData());
            calc.onResume();
        }
    }

    /** The sensitivity in CalFragment's record "sensitivity<TAB>date", or Mff without one. */
    private double storedSensitivity() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("Data_Calibration")))) {
            String record = reader.readLine();
            // The value is the text before the first tab of the first line.
            return Double.parseDouble(record.substring(0, record.indexOf("\t")));
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so the default
            // sensitivity is used.
            return Mff;
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionMic() {
        permMicAsked = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MIC);
    }

    public void requestPermissionStorage() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as on a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_MIC) {
            // Only the flag changes here; the capture starts in onResume.
            isPerm = granted;
        } else if (requestCode == PERMISSION_STORAGE) {
            ispermStorage = granted;
        }
    }
}
