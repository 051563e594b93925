/*
 * Shows live band-filter levels from the shared MainActivity.Calc_Thread as a bar chart: one bar
 * per band, then an empty slot, then a bar labelled G. onResume starts two worker threads. One
 * wakes every 100 ms and, while not paused, posts a chart and timer refresh to the UI thread; the
 * other posts a getiSRealTime call about once a second. Three spinners push band,
 * frequency-weighting and time-weighting choices into Calc_Thread and into static MainActivity
 * fields, then click the reset button, which rebuilds the chart for the new band count. Play and
 * pause toggle isPause and Calc_Thread's pause state; while paused, the export button saves data
 * through ExportData, asking for storage permission first when needed.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.graphics.ColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class FiltersFragment extends Fragment implements
        OnChartGestureListener, AdapterView.OnItemSelectedListener {
    private ColorFilter currentFilter;
    /**
     * Volatile because the worker loops compare themselves to these fields on their own threads,
     * while onResume overwrites them on the UI thread.
     */
    private volatile Thread PrintRT_Thread = null;
    private volatile Thread Print_Thread = null;
    /**
     * Latest levels: one per band plus a last one drawn as the G bar. resetChart sizes it
     * nbrFilters + 1, and printChart replaces it with Calc_Thread's array.
     */
    private double[] L_Filters;

    /**
     * Written by the buttons and lifecycle callbacks on the UI thread and read by the print loop,
     * hence volatile; true stops chart refreshes but does not end the loops.
     */
    private volatile boolean isPause;
    private volatile boolean isStart;
    /**
     * Refreshed from Calc_Thread on each print tick, cleared by resetChart and copied into the
     * export snapshot.
     */
    private boolean isOverload;

    private Spinner filSpinner1;
    private Spinner filSpinner;
    private Spinner filSpinner2;
    private String[] FreqB1;
    private String[] FreqB3;
    /**
     * Band scale read back from Calc_Thread in resetChart; 0 picks the FreqB3 labels, 1 the FreqB1
     * labels.
     */
    private int BnFilter;
    /**
     * Unit suffix set by callConfigFreqWeighting ("A", "C" or empty) and handed to ExportData as
     * zUnit.
     */
    private String W = "A";
    private int filWeight = 0;
    /**
     * Holds nbrFilters + 2 bars: the bands, a spacer at index nbrFilters and the G bar last.
     */
    private ArrayList<BarEntry> entries;
    private BarDataSet dataset;
    private BarData data;
    private ArrayList<String> xAxisLabel;
    private int nbrFilters;
    private BarChart BChart;

    private ExportData SaveData;
    /**
     * True between the storage permission request and the next exportData call; onResume uses it
     * to tell a return from the permission dialog apart from an ordinary resume.
     */
    private boolean permStorageAsked = false;
    private String filename;
    // Export snapshot taken in exportData's first pass, reused after the permission dialog
    private Calendar t0;
    private int sampleCount;
    private double totalTime;
    private ArrayList<double[]> ArrayData;
    private boolean overload;
    private String fweight, tweight, zUnit;

    private FloatingActionButton fabFilterExport;

    private ImageView imageViewTimer;
    private TextView tViewTimer;
    private static final String formatTimer = "%02d:%02d:%02d";
    private double T;
    /**
     * Origin of the displayed timer, reset by the reset and play buttons.
     */
    private long startTime;
    /**
     * Elapsed milliseconds, computed on the print thread and formatted on the UI thread.
     */
    private long currentTime;

    public ImageButton btnRAZFil;
    public ImageButton btnPlayFil;
    public ImageButton btnPauseFil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FiltersActivity", "onCreateView");
        View myMainView = inflater.inflate(R.layout.sls_fragment_fil, container,
                false);

        // Frequency labels for the two band scales, indexed by band number in getXAxisValues.
        FreqB3 = getResources().getStringArray(R.array.fil_freqb3_array);
        FreqB1 = getResources().getStringArray(R.array.fil_freqb1_array);

        filSpinner1 = myMainView.findViewById(R.id.fil_spinner1);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
                .createFromResource(getContext(), R.array.fil_n_array,
                        android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner1.setAdapter(adapter1);
        // All three spinners share this fragment as listener; onItemSelected tells them apart by
        // view id.
        filSpinner1.setOnItemSelectedListener(this);

        filSpinner = myMainView.findViewById(R.id.fil_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(getContext(), R.array.fil_array,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner.setAdapter(adapter);
        filSpinner.setOnItemSelectedListener(this);

        filSpinner2 = myMainView.findViewById(R.id.fil_spinner2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                getContext(), R.array.fil_time_array,
                android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner2.setAdapter(adapter2);
        filSpinner2.setOnItemSelectedListener(this);

        imageViewTimer = myMainView.findViewById(R.id.imageViewTimer);
        tViewTimer = myMainView.findViewById(R.id.tViewTimer);

        BChart = myMainView.findViewById(R.id.Barchart);
        BChart.setOnChartGestureListener( this);

        btnRAZFil = myMainView.findViewById(R.id.btnRAZFil) ;
        btnPlayFil = myMainView.findViewById(R.id.btnPlayFil) ;
        btnPauseFil = myMainView.findViewById(R.id.btnPauseFil) ;
        fabFilterExport = myMainView.findViewById(R.id.fab);

        btnRAZFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export stays disabled until the next pause, and the timer counts from this
                // reset.
                fabFilterExport.setBackgroundTintList(
                        ContextCompat.getColorStateList(getContext(), R.color.colorButton));
                fabFilterExport.setEnabled(false);
                resetChart();
                startTime = System.currentTimeMillis();
            }
        });

        btnPlayFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without microphone permission the play button only asks for it, and while
                // already running (isPause false) it does nothing. Resuming clears the chart and
                // restarts the timer, so the counter shows the time since play.
                if (!MainActivity.isPerm)
                    ((MainActivity) getActivity()).requestPermissionMic();
                else if (isPause) {
                    isPause = false;
                    resetChart();
                    btnPlayFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorAccent));
                    btnPauseFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.windowBackground));
                    fabFilterExport.setBackgroundTintList(
                            ContextCompat.getColorStateList(getContext(), R.color.colorButton));
                    fabFilterExport.setEnabled(false);
                    MainActivity.Calc_Thread.setpauseCalc(false);
                    startTime = System.currentTimeMillis();
                }
            }
        });
        fabFilterExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportData();
            }
        });
        btnPauseFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPause stops printThread from refreshing, and pausing Calc_Thread
                // freezes the data; export is enabled only in this paused state.
                isPause = true;
                btnPauseFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorAccent));
                btnPlayFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.windowBackground));
                fabFilterExport.setBackgroundTintList(
                        ContextCompat.getColorStateList(getContext(), R.color.colorAccent));
                fabFilterExport.setEnabled(true);
                MainActivity.Calc_Thread.setpauseCalc(true);
            }
        });

        return myMainView;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Clearing isStart ends both worker loops after their current sleep, as does a resume
        // that replaces them. isPause stops chart updates right away.
        isStart = false;
        isPause = true;

        Log.d("FiltersActivity", "onPause");

    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("FiltersActivity", "onResume");

        // isStart has to be true before the threads start, otherwise both loops would exit on
        // their first check.
        isStart = true;
        btnPauseFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorAccent));
        btnPlayFil.setColorFilter(ContextCompat.getColor(getContext(),R.color.windowBackground));
        fabFilterExport.setBackgroundTintList(
                ContextCompat.getColorStateList(getContext(), R.color.colorAccent));
        fabFilterExport.setEnabled(true);
        // Every resume opens in the paused state; measuring starts only through the play button,
        // including the automatic click below.
        isPause = true;

        // PrintDisplay Thread
        Print_Thread = new Thread(new Runnable() {
            public void run() {
                printThread();
            }
        }, "Print Display Thread");
        Print_Thread.start();

        // PrintReal Thread
        PrintRT_Thread = new Thread(new Runnable() {
            public void run() {
                printRealTime();
            }
        }, "Print DReal Time Thread");
        PrintRT_Thread.start();

        initChart();
        callConfig();

        // On an ordinary resume with MainActivity.StartPage equal to 1, the fragment starts
        // playing by itself when microphone permission is held; otherwise it asks for that
        // permission, unless permMicAsked is already set.
        if (permStorageAsked == false) {
            boolean startLink = false;
            if (MainActivity.StartPage == 1) {
                if (MainActivity.isPerm) {
                    btnPlayFil.performClick();
                    return;
                }
                startLink = true;
            }
            if ((MainActivity.permMicAsked == false) && startLink)
                ((MainActivity)getActivity()).requestPermissionMic();
        } else {
            // This resume follows the storage permission dialog: the pending export goes on.
            exportData();
        }
    }

    /**
     * Exports a band row per processed block as SlmFragment.exportData does: the first pass
     * takes the snapshot and, without storage permission, asks for it; the onResume after the
     * dialog calls this again.
     */
    private void exportData() {
        if (!permStorageAsked) {
            // The filename is Band_data_ followed by the start date as
            // year-month-day_hour:minute:second and a .tsv suffix.
            DateFormat df_file = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            filename = "Band_data_" + df_file.format(MainActivity.Calc_Thread.getT0_Date().getTime()) + ".tsv";
            t0 = MainActivity.Calc_Thread.getT0_Date();
            sampleCount = MainActivity.Calc_Thread.getCpt();
            totalTime = MainActivity.Calc_Thread.getTf();
            ArrayData = MainActivity.Calc_Thread.getSaveLBn_Filters();
            overload = isOverload;
            // The weighting texts are captured together with the data, so a spinner change during
            // the permission dialog does not alter the pending export.
            fweight = filSpinner.getSelectedItem().toString();
            tweight = filSpinner2.getSelectedItem().toString();
            zUnit = W;
        }

        if (MainActivity.ispermStorage) {
            SaveData = new ExportData(getContext(), filename, MainActivity.df,
                    t0, sampleCount, totalTime, ArrayData, overload,
                    fweight, tweight, zUnit,
                    MainActivity.isCalibrated, MainActivity.dateCalib, MainActivity.Calc_Thread.getSensitivity());
            SaveData.run();
            SaveData.send();
            // Clearing the flag makes the next export take a fresh snapshot.
            permStorageAsked = false;
        } else if (!permStorageAsked) {
            permStorageAsked = true;
            ((MainActivity) getActivity()).requestPermissionStorage();
        } else {
            // Still no storage permission after the dialog: the export is dropped.
            permStorageAsked = false;
        }
    }

    @Override
    public void onStop() {
        Log.d("FiltersActivity", "onStop");
        super.onStop();
    }

    // init main config from the main activity
    public void callConfig() {
        // Reapplies the last choices stored in MainActivity statics, so Calc_Thread gets them
        // again after each resume.
        callConfigBnFilter(MainActivity.BnFilter);
        callConfigFreqWeighting(MainActivity.BnFW);
        callConfigTimeWeighting(MainActivity.BnTW);
    }

    // printDisplay thread loop
    public void printThread() {
        while (isStart && Thread.currentThread() == Print_Thread) {
            try {
                // The 100 ms sleep sets the refresh rate to about ten updates a second. The loop
                // keeps ticking while paused, so play takes effect within one tick.
                Thread.sleep(100);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (!isPause) {
                currentTime = System.currentTimeMillis() - startTime;
                printChart();
            }
        }
    }

    // printChart from the printThread
    public void printChart() {

        // Read on the worker thread each tick so the export snapshot gets the latest overload
        // state.
        isOverload = MainActivity.Calc_Thread.getisOverload();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The levels are read here on the UI thread, where a band change and resetChart
                // also run, so they match nbrFilters and entries.
                L_Filters = MainActivity.Calc_Thread.getLBn_Filters();
                // Formats elapsed milliseconds as hours, minutes mod 60 and seconds mod 60; for
                // example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as
                // 01:02:05.
                tViewTimer.setText(String.format(formatTimer,
                        TimeUnit.MILLISECONDS.toHours(currentTime),
                        (TimeUnit.MILLISECONDS.toMinutes(currentTime) % TimeUnit.HOURS.toMinutes(1)),
                        TimeUnit.MILLISECONDS.toSeconds(currentTime) % TimeUnit.MINUTES.toSeconds(1)));

                // Bands fill indices 0 to nbrFilters-1. The spacer gets -100, below the axis
                // minimum of 0, so its slot stays empty, and the level after the bands goes to the
                // G bar. With nbrFilters 10, entries 0-9 are bands, 10 is the spacer and 11 is G,
                // read from L_Filters[10].
                for (int i = 0; i < nbrFilters; i++) {
                    entries.set(i, new BarEntry((float) L_Filters[i], i));
                }
                entries.set(nbrFilters, new BarEntry(-100, nbrFilters));
                entries.set(nbrFilters+1, new BarEntry((float) L_Filters[nbrFilters], nbrFilters+1));

                // A new data set is built each tick, tinted colorBar, replacing the colorCurve2
                // one set up by resetChart.
                dataset = new BarDataSet(entries, filSpinner1.getSelectedItem().toString());
                dataset.setDrawValues(false);
                dataset.setColor(ContextCompat.getColor(getContext(), R.color.colorBar));
                dataset.setHighLightColor(ContextCompat.getColor(getContext(), R.color.colorBarH));
                BChart.setData(new BarData(xAxisLabel, dataset));
                BChart.invalidate();
            }
        });
    }

    // printReal_Time thread loop
    public void printRealTime() {

        // Each pass takes about a second: a getiSRealTime call posted to the UI thread, then two
        // 500 ms sleeps, with the loop condition checked again after both.
        while (isStart && Thread.currentThread() == PrintRT_Thread) {
            try {
                // If the fragment is detached, getActivity can return null; the exception is
                // caught and printed, and the loop keeps going until isStart is cleared.
                if (isStart) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.Calc_Thread.getiSRealTime();
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                if (isStart) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // init BarChart
    public void initChart() {
        XAxis xAxis = BChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = BChart.getAxisLeft();
        // Both y axes are fixed to 0..120, so bars keep a stable scale between refreshes and the
        // -100 spacer falls outside it.
        leftAxis.setAxisMaxValue(120f);
        leftAxis.setAxisMinValue(0f);
        YAxis rightAxis = BChart.getAxisRight();
        rightAxis.setAxisMaxValue(120f);
        rightAxis.setAxisMinValue(0f);
        BChart.setDescription("");
        BChart.setDrawBorders(true);
        BChart.setHighlightPerTapEnabled(true);
        BChart.setHighlightPerDragEnabled(true);
    }

    // reset filters
    public void resetChart() {

        isOverload = false;
                    // Callers here are click handlers on the UI thread, so runOnUiThread runs this
                    // at once.
                    getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        tViewTimer.setText(String.format(formatTimer,0,0,0));
                    }
                });

        // The 200 ms wait after resetSLM comes before the band count and scale are read back, so
        // they are taken after the reset has been requested.
        MainActivity.Calc_Thread.resetSLM();
        try {
            Thread.sleep(200);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // nbrFilters follows Calc_Thread, so a band change made through setBnFilter reaches the
        // chart only here.
        nbrFilters = MainActivity.Calc_Thread.getNbrFilters();

        L_Filters = new double[nbrFilters + 1];

        // Init entries
        entries = new ArrayList<>();
        // All bars start at 0 so the chart shows the right number of empty slots until the first
        // print tick.
        for (int i = 0; i < nbrFilters + 2; i++)
            entries.add(new BarEntry(0.0f, i));

        dataset = new BarDataSet(entries, filSpinner1.getSelectedItem().toString());
        dataset.setDrawValues(false);
        dataset.setColor(ContextCompat.getColor(getContext(), R.color.colorCurve2));

        BnFilter = MainActivity.Calc_Thread.getBnFilter();

        xAxisLabel = getXAxisValues();

        BChart.setData(new BarData(xAxisLabel, dataset));
        BChart.invalidate();
    }

    // get X-Axis values: array of strings
    private ArrayList<String> getXAxisValues() {

        ArrayList<String> xAxis = new ArrayList<>();
        for (int i = 0; i < nbrFilters; i++) {
            // BnFilter 0 reads FreqB3 and 1 reads FreqB1 by band index, so the chosen array needs
            // at least nbrFilters entries; any other value adds no band labels.
            if (BnFilter == 0) {
                xAxis.add(FreqB3[i] + " Hz");
            } else if (BnFilter == 1) {
                xAxis.add(FreqB1[i] + " Hz");
            }
        }

        // The blank and G labels line up with the spacer and the last bar added in resetChart and
        // printChart.
        xAxis.add("");
        xAxis.add("G");
        return xAxis;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        if (parent.getId() == R.id.fil_spinner1) {
            // Storing pos in MainActivity lets callConfig reapply it on the next resume.
            MainActivity.BnFilter = pos;
            callConfigBnFilter(pos);
        } else if (parent.getId() == R.id.fil_spinner) {
            MainActivity.BnFW = pos;
            callConfigFreqWeighting(pos);
        } else if (parent.getId() == R.id.fil_spinner2) {
            MainActivity.BnTW = pos;
            callConfigTimeWeighting(pos);
        }

        // Any selection clicks reset, which rebuilds the chart for a possibly new bar count,
        // clears the timer and disables export.
        btnRAZFil.performClick();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // call config for BnFilter from the Filter fragment options spinner
    public void callConfigBnFilter(int scale) {

        MainActivity.Calc_Thread.setBnFilter(scale);

    }
    // call config for FrequencyWeighting from the Filter fragment options spinner
    public void callConfigFreqWeighting(int freqW) {

        // Maps spinner order to Calc_Thread's codes: position 0 gives 1 with unit A, position 1
        // gives 2 with unit C, and position 2 gives 0 with an empty unit. For example, position 1
        // yields 1 + 1 = 2.
        int FW = (freqW == 2) ? 0 : freqW + 1;
        MainActivity.Calc_Thread.setFreqWselect(FW);

        if (freqW == 0) {
            W="A";
        } else if (freqW == 1) {
            W="C";
        } else {
            W="";
        }
    }
    // call config for TimeWeighting from the Filter fragment options spinner
    public void callConfigTimeWeighting(int timeW) {
        // Positions 0 to 2 select exponential weighting with settW values 0.125, 1 and 0.035 and
        // hide the timer icon. Position 3 turns exponential weighting off and shows the icon. Any
        // other position changes nothing.
        if (timeW == 0) {
            MainActivity.Calc_Thread.setisExpW(true);
            MainActivity.Calc_Thread.settW(0.125);
            imageViewTimer.setVisibility(View.INVISIBLE);
        } else if (timeW == 1) {
            MainActivity.Calc_Thread.setisExpW(true);
            MainActivity.Calc_Thread.settW(1);
            imageViewTimer.setVisibility(View.INVISIBLE);
        } else if (timeW == 2) {
            MainActivity.Calc_Thread.setisExpW(true);
            MainActivity.Calc_Thread.settW(0.035);
            imageViewTimer.setVisibility(View.INVISIBLE);
        } else if (timeW == 3) {
            MainActivity.Calc_Thread.setisExpW(false);
            imageViewTimer.setVisibility(View.VISIBLE);
        }
    }

/*
   ///////////////////////////////  Chart required functions  ///////////////////////////////////
   */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        // These gesture callbacks exist because the fragment is registered as the chart's
        // OnChartGestureListener; each one only logs.
        Log.i("Gesture", "START");
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Log.i("Gesture", "END");

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
                             float velocityY) {

        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

}
