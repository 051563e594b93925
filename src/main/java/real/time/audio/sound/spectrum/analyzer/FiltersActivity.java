/*
 * Shows live per-band sound levels as a bar chart while the microphone is recorded. onResume
 * builds a chain of threads: an AudioCapture records, a bridge thread waits on its monitor and
 * hands each buffer to a CalcSLM, a print thread redraws the chart from the CalcSLM's band levels
 * about every 100 ms on the UI thread, and a second loop runs the real-time query about once a
 * second. Three spinners choose the band set, the frequency weighting and the time weighting; each
 * choice is pushed into the CalcSLM and the chart is rebuilt through the reset button. onPause
 * stops the chain, and the next onResume builds a new one and reapplies the stored choices.
 * onCreate sets up the microphone permission request, a banner ad and a toolbar menu with consent,
 * share, rate, contact and privacy entries.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import real.time.audio.sound.spectrum.analyzer.common.ChangeConsent_Activity;
import real.time.audio.sound.spectrum.analyzer.common.Privacy_Policy_activity;
import real.time.audio.sound.spectrum.analyzer.common.SoftLightningStudio_Const;

/**
 * Registered as the chart's gesture listener and as the item listener of all three spinners, which
 * onItemSelected tells apart by view id.
 */
public class FiltersActivity  extends AppCompatActivity
        implements OnChartGestureListener, AdapterView.OnItemSelectedListener {

    private static final int PERMISSION_REQUEST_CODE = 1;
    public static final String preference_file_key = "Data_saved";
    /**
     * Assigned in onCreate from the file named by preference_file_key; being static, it is shared
     * by every instance of this activity.
     */
    public static SharedPreferences sharedPref;

    Context context;
    Activity activity;
    public ImageView btnRAZFil, btnPlayFil, btnPauseFil;

    private Spinner filSpinner;
    private Spinner filSpinner1;
    private Spinner filSpinner2;

    private BarChart BChart;
    /**
     * entries, dataset and xAxisLabel are rebuilt by resetChart; printChart overwrites entries by
     * index, so entries must keep nbrFilters + 2 items between resets.
     */
    private ArrayList<BarEntry> entries;
    private BarDataSet dataset;
    private ArrayList<String> xAxisLabel;

    /**
     * Volatile because onResume replaces them on the UI thread while each loop compares its field
     * with Thread.currentThread() to learn whether it was replaced.
     */
    private volatile Thread PrintRT_Thread = null;
    private volatile Thread Print_Thread = null;
    Thread Bridge_Thread;
    private String[] FreqB3;
    private String[] FreqB1;
    /**
     * Latest levels from Calc_Thread: indices 0 to nbrFilters - 1 are bands and index nbrFilters
     * is the global level.
     */
    private double[] L_Filters;
    private String W = "A";
    private boolean isOverload;
    private int filWeight = 0;
    /**
     * isStart and isPause are volatile because the bridge, print and real-time threads poll them
     * while the UI thread changes them.
     */
    private volatile boolean isStart;
    private volatile boolean isPause;
    /**
     * Band set index: 0 labels the bars from FreqB3 and 1 from FreqB1. It survives pause and
     * resume and is read back from Calc_Thread in resetChart.
     */
    private int BnFilter;
    private long startTime;
    private long currentTime;
    public CalcSLM Calc_Thread = null;
    public double Mff = 16000.0;
    /**
     * BnFW and BnTW keep the last spinner positions so callConfig can push them into each new
     * Calc_Thread.
     */
    public int BnFW = 0; //  [ A , C , Z ]
    public int BnTW = 0;
    /**
     * Number of band bars, read from Calc_Thread in resetChart; entries and the axis labels both
     * hold nbrFilters + 2 items.
     */
    private int nbrFilters;

    Toolbar toolbar;
    RelativeLayout layout;
    TextView tv,tv1,tv2;
    public AudioCapture Record_Thread;

    SharedPreferences spref;
    int ads_const;

    public  Bundle getNonPersonalizedAdsBundle() {


        Bundle extras = new Bundle();
        extras.putString("npa", "1");


        return extras;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Divides pixels by density to get the width in density-independent pixels. Example: 1080
        // pixels at density 2.75 gives 392.7, truncated to 392, which sizes the anchored adaptive
        // banner.
        int adWidth = (int) (widthPixels / density);
        // return the optimal size banner for the device
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    private boolean checkPermission() {
        // The capture needs the microphone: storage alone does not let it start.
        int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (result1 == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false ;
        }
    }

    /**
     * Asks for storage and microphone in one dialog with request code 1; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions
                (activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                }, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean RecordAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sls_fragment_fil);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Back Icon Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);

        Drawable drawableIcon= getDrawable(R.drawable.ic_more);
        toolbar.setOverflowIcon(drawableIcon);


        activity = this;
        context = this;
        // onResume checks the grant again every time it runs, so capture starts on a later resume
        // once the microphone is allowed.
        if (!checkPermission()) { requestPermission(); }


        spref = getSharedPreferences("pref_ads", MODE_PRIVATE);
        ads_const = spref.getInt("ads_const",0);

        layout = findViewById(R.id.adView);
        if (SoftLightningStudio_Const.isActive_adMob) {
            // Ads appear only when isActive_adMob is set. ads_const from the pref_ads file chooses
            // the request: 0 gives a default request, any other value a request that carries the
            // npa extras bundle.
            if(ads_const == 0) {

                AdView mAdView = new AdView(this);
                AdSize adSize = getAdSize();
                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(SoftLightningStudio_Const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }else {

                AdView mAdView = new AdView(this);
                AdSize adSize = getAdSize();
                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(SoftLightningStudio_Const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().
                        addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())	.build();

                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }
        }

        sharedPref = context.getSharedPreferences(preference_file_key,
                Context.MODE_PRIVATE);

        // Label arrays for the two band sets; getXAxisValues reads indices up to nbrFilters - 1,
        // so the array for the chosen set needs at least that many entries.
        FreqB3 = getResources().getStringArray(R.array.fil_freqb3_array);
        FreqB1 = getResources().getStringArray(R.array.fil_freqb1_array);

        filSpinner1 =findViewById(R.id.fil_spinner1);
        tv1=findViewById(R.id.tv1);
        // Android normally reports the first selection once a spinner is laid out, so each spinner
        // pushes its initial choice into Calc_Thread and resets the chart without user input.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.fil_n_array, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner1.setAdapter(adapter1);
        filSpinner1.setOnItemSelectedListener(this);

        filSpinner =findViewById(R.id.fil_spinner);
        tv=findViewById(R.id.tv);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                    R.array.fil_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner.setAdapter(adapter);
        filSpinner.setOnItemSelectedListener(this);


        filSpinner2 =findViewById(R.id.fil_spinner2);
        tv2=findViewById(R.id.tv2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.fil_time_array, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        filSpinner2.setAdapter(adapter2);
        filSpinner2.setOnItemSelectedListener(this);

        BChart=findViewById(R.id.Barchart);
        BChart.setOnChartGestureListener(this);


        btnRAZFil = findViewById(R.id.btnRAZFil);
        btnPlayFil = findViewById(R.id.btnPlayFil);
        btnPauseFil = findViewById(R.id.btnPauseFil);


        // Clears the bars and moves the elapsed-time origin that printThread measures from.
        btnRAZFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetChart();
                startTime = System.currentTimeMillis();
            }
        });

        btnPlayFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so clicks while running do nothing. It rebuilds the
                // chart before unpausing the calculation and restarts the time origin.
                if(isPause) {
                    isPause = false;
                    resetChart();
                    btnPlayFil.setVisibility(View.GONE);
                    btnPauseFil.setVisibility(View.VISIBLE);
                    Calc_Thread.setpauseCalc(false);
                    startTime = System.currentTimeMillis();
                }
            }
        });

        btnPauseFil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With isPause set, printThread stops redrawing and setpauseCalc(true) halts the
                // calculation; the bars keep their last values.
                isPause=true;
                btnPlayFil.setVisibility(View.VISIBLE);
                btnPauseFil.setVisibility(View.GONE);
                Calc_Thread.setpauseCalc(true);
            }
        });
    }


        //***********************************************************************
        // Function onPause
        //***********************************************************************

        @Override
        public void onPause() {
            super.onPause();

            // The capture releases the microphone, an interrupt ends the bridge and the
            // calculation, and the print and real-time loops end at their next check of isStart.
            // onResume starts new ones.
            isStart = false;
            isPause = true;
            if (Record_Thread != null) Record_Thread.setStopFlag(true);
            // Bridge_Thread and Calc_Thread were created by onResume, which the lifecycle runs
            // before any onPause.
            Bridge_Thread.interrupt();
            Calc_Thread.interrupt();
            Log.d("FiltersActivity","onPause");
        }


    /**
     * Blocks until something calls notify on Record_Thread's monitor. Each wakeup hands the latest
     * buffer to the calculation and wakes it with onResume. An interrupt (onPause) ends the loop.
     */
    public void bridgeThread() {
        while (isStart) {
            // wait may only be called while holding that object's monitor; outside the
            // synchronized block Java throws IllegalMonitorStateException.
            synchronized(this.Record_Thread){
                try {
                    this.Record_Thread.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Runs once per wakeup, after the monitor is released; onResume here is the CalcSLM's
            // own method, not the activity callback.
            this.Calc_Thread.setAudioData(this.Record_Thread.getAudioData());
            this.Calc_Thread.onResume();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d("FiltersActivity","onResume");


        isStart=true;
        // With permission, the calculation is sized from the capture's sample rate and buffer
        // size. Without it, it gets 44100 and 4096 and isStart is cleared, so the bridge, print
        // and real-time loops return at once and nothing is captured.
        if(checkPermission()){
            Record_Thread = new AudioCapture(true);
            Record_Thread.start();
            Calc_Thread = new CalcSLM(true,Record_Thread.getSampleRate(),Record_Thread.getBufferSize(),Mff);
        }else {
            Calc_Thread = new CalcSLM(true,44100,4096,Mff);
            isStart=false;
        }

        // Intialisation of CalcSLM Thread :
        Calc_Thread.start();

        // start ThreadBridge : From AudioRecord to our Thread
        Bridge_Thread = new Thread(new Runnable() {
            public void run() {
                bridgeThread();
            }}, "Bridge Thread");
        Bridge_Thread.start();


        // Switches the calculation to band filters and turns the SLM mode off.
        Calc_Thread.setIsBnFilters(true);
        Calc_Thread.setIsSLM(false);

        // Call REINIT .
        btnPlayFil.performClick();
        // Holding isPause true keeps printThread from drawing before entries exist and makes the
        // final click take the play branch.
        isPause=true;

        // Start Print Thread : refresh the bar chart
        Print_Thread = new Thread(new Runnable() {
            public void run() {
                printThread();
            } },"Print Display Thread");
        Print_Thread.start();

        // Start real time / overload polling thread
        PrintRT_Thread = new Thread(new Runnable() {
            public void run() {
                printRealTime();
            } },"Print DReal Time Thread");
        PrintRT_Thread.start();

        // initChart fixes the axes and callConfig pushes the stored choices into the new
        // Calc_Thread; both run before the last click, so resetChart reads the filter count for
        // the chosen band set.
        initChart();
        callConfig();

        // Because isPause is true, this click always runs resetChart, shows the pause button,
        // unpauses the calculation and lets printThread start drawing.
        btnPlayFil.performClick();

    } // end onResume





    @Override
    public void onStop() {
        Log.d("FiltersActivity","onStop");
        super.onStop();

    }


    //***********************************************************************
    // Function callConfig
    //***********************************************************************
    public void callConfig() {

        // Each resume creates a new Calc_Thread, so the last band set and weighting positions are
        // applied to it again here.
        callConfigBnFilter(BnFilter);
        callConfigFreqWeighting(BnFW);
        callConfigTimeWeighting(BnTW);

    } // fin callConfig



    //***********************************************************************
    // Function printThread : refresh the chart every 100 ms while not paused
    //***********************************************************************
    public void printThread() {

        // Redraws about every 100 ms. currentTime is the number of milliseconds since the last
        // reset or play. A thread that a later resume replaced ends.
        while (isStart && Thread.currentThread() == Print_Thread) {
            try{ Thread.sleep(100); } catch(Exception e) { e.printStackTrace(); }
            if(!isPause) {
                currentTime = System.currentTimeMillis() - startTime;
                printChart();
            }
        }
    } // end printThread



    //***********************************************************************
    // Function printChart
    //***********************************************************************
    public void printChart() {
        // Read on the print thread; the chart update itself is posted to the UI thread.
        isOverload = Calc_Thread.getisOverload();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI thread, where a band change and resetChart also run, so the
                // levels match nbrFilters and entries.
                L_Filters = Calc_Thread.getLBn_Filters();

                for(int i=0;i<nbrFilters;i++) {
                    // L_Filters must hold at least nbrFilters + 1 values; the last one is the
                    // global level drawn on the bar labelled G.
                    entries.set(i, new BarEntry((float)L_Filters[i], i));
                }

                // empty spacer bar between the bands and the global level
                entries.set(nbrFilters, new BarEntry(-100f, nbrFilters));

                // Example with 10 bands: bars 0 to 9 take L_Filters[0] to L_Filters[9], bar 10 is
                // the spacer at -100, below the 0 axis minimum, and bar 11 takes L_Filters[10].
                entries.set(nbrFilters+1, new BarEntry((float)L_Filters[nbrFilters], nbrFilters+1));
                // A new data set each tick, named after the chosen band set and drawn in colorBar,
                // while resetChart draws its zero bars in colorCurve2.
                dataset = new BarDataSet(entries,filSpinner1.getSelectedItem().toString());

                dataset.setDrawValues(false);
                dataset.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBar) );
                dataset.setHighLightColor(ContextCompat.getColor(getApplicationContext(), R.color.blackk) );
                BarData data = new BarData(xAxisLabel, dataset);
                BChart.setData(data);
                BChart.invalidate();
            }
        });

    } // end printChart




    //***********************************************************************
    // Function printRealTime
    //***********************************************************************
    public void printRealTime() {
        // One pass takes about a second: the real-time query is posted to the UI thread, 500 ms
        // pass, an empty post follows while isStart holds, and 500 ms pass again.
        while (isStart && Thread.currentThread() == PrintRT_Thread) {
            try {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calc_Thread.getiSRealTime();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try { Thread.sleep(500); } catch (Exception e) { e.printStackTrace(); }
            try {
                if (isStart) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try{ Thread.sleep(500); } catch(Exception e) { e.printStackTrace(); }
        }
    } // end printRealTime



    //***********************************************************************
    // Function initChart
    //***********************************************************************
    public void initChart(){
        XAxis xAxis = BChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis axisLeft = BChart.getAxisLeft();
        // Both axes span 0 to 120, so the spacer's value of -100 lies outside the visible range.
        axisLeft.setAxisMaxValue(120f);
        axisLeft.setAxisMinValue(0f);

        YAxis axisRight = BChart.getAxisRight();
        axisRight.setAxisMaxValue(120f);
        axisRight.setAxisMinValue(0f);

        BChart.setDescription("");
        BChart.setDrawBorders(true);
        BChart.setHighlightPerTapEnabled(true);
        BChart.setHighlightPerDragEnabled(true);
    }


    //***********************************************************************
    // Function resetChart
    //***********************************************************************
    public void resetChart(){

        // Called on the UI thread from the reset and play handlers; it clears the overload flag
        // and resets the calculation before rebuilding the chart.
        isOverload = false;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        Calc_Thread.resetSLM();

        // Waits 200 ms on the calling thread between resetSLM and reading the filter count and
        // band set back from Calc_Thread.
        try { Thread.sleep(200); } catch (Exception e) { e.printStackTrace(); }

         nbrFilters = Calc_Thread.getNbrFilters();
         L_Filters=new double[nbrFilters+1];

        entries = new ArrayList<BarEntry>();
        // Two extra entries after the bands, a spacer and the global level, matching the two extra
        // labels from getXAxisValues.
        for(int i=0;i< nbrFilters +2 ;i++) {
            entries.add(new BarEntry(0f,i));
        }

        dataset = new BarDataSet(entries,filSpinner1.getSelectedItem().toString());
        dataset.setDrawValues(false);
        dataset.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorCurve2) );

        // Must be read before getXAxisValues, which picks the label array by BnFilter.
        BnFilter = Calc_Thread.getBnFilter();
        xAxisLabel = getXAxisValues();

        BarData data = new BarData(xAxisLabel, dataset);
        BChart.setData(data);
        BChart.invalidate();

    } // end resetChart


    /**
     * Adds nbrFilters labels ending in " Hz" from FreqB3 when BnFilter is 0 or from FreqB1 when it
     * is 1, then an empty spacer label and G; any other BnFilter yields only those last two
     * labels.
     */
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> Power_FreqName = new ArrayList<String>();

        for(int i=0;i< nbrFilters ;i++) {

            if(BnFilter == 0) {
                Power_FreqName.add(FreqB3[i] + " Hz");
            }
            else if(BnFilter == 1) {
                Power_FreqName.add(FreqB1[i] + " Hz");
            }
        }

        Power_FreqName.add("");
        Power_FreqName.add("G");
        return Power_FreqName;

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        // Each branch stores the position, pushes it into Calc_Thread, makes the spinner's own
        // text transparent and shows the choice in its TextView. The cast relies on the spinner's
        // first child being the TextView that simple_spinner_item provides.
        if(parent.getId()==R.id.fil_spinner1) {
            BnFilter = position;
            callConfigBnFilter(position);
            ((TextView)parent.getChildAt(0)).setTextColor(Color.TRANSPARENT);

            tv1.setText(filSpinner1.getSelectedItem().toString());

            Log.e("FiltersActivity", filSpinner1.getSelectedItem().toString());

        }else if(parent.getId()==R.id.fil_spinner){

            BnFW = position;
            ((TextView)parent.getChildAt(0)).setTextColor(Color.TRANSPARENT);
            callConfigFreqWeighting(position);
            tv.setText(filSpinner.getSelectedItem().toString());

            Log.e("FiltersActivity", filSpinner.getSelectedItem().toString());
        }

       else if(parent.getId()==R.id.fil_spinner2) {

            BnTW = position;
            callConfigTimeWeighting(position);
             ((TextView)parent.getChildAt(0)).setTextColor(Color.TRANSPARENT);

            tv2.setText(filSpinner2.getSelectedItem().toString());
            Log.e("FiltersActivity", filSpinner2.getSelectedItem().toString());

        }
        // Every selection, the first one reported included, ends in a reset so the bars and labels
        // follow the new settings.
        btnRAZFil.performClick();

    } // end onItemSelected


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    } // end onNothingSelected


    //***********************************************************************
    // Function callConfigBnFilter
    //***********************************************************************
    public void callConfigBnFilter(int scale) {

        Calc_Thread.setBnFilter(scale);

    } // fin callConfigBnFilter



    //***********************************************************************
    // Function callConfigFreqWeighting
    //***********************************************************************
    public void callConfigFreqWeighting(int freqW) {

        // Maps spinner positions to the codes sent to the calculation: 0 becomes 1, 1 becomes 2
        // and 2 becomes 0. Example: position 1 sends 2 and sets W to C.
        int valFreqW;
        if(freqW==2){
            valFreqW = 0;
        }else{
            valFreqW = freqW+1;
        }
        Calc_Thread.setFreqWselect(valFreqW);

        if(freqW==0)
            W = "A";
        else if(freqW==1)
            W = "C";
        else
            W = "";

    } //end callConfigFreqWeighting


    //***********************************************************************
    // Function callConfigTimeWeighting
    //***********************************************************************
    public void callConfigTimeWeighting(int timeW) {
        // Positions 0, 1 and 2 turn on exponential weighting with tW of 0.125, 1.0 and 0.035;
        // position 3 turns it off and leaves tW as it was; any other position changes nothing.
        if(timeW == 0) {
            Calc_Thread.setisExpW(true);
            Calc_Thread.settW(0.125);
        } else if(timeW == 1) {
            Calc_Thread.setisExpW(true);
            Calc_Thread.settW(1.0);
        } else if(timeW == 2) {
            Calc_Thread.setisExpW(true);
            Calc_Thread.settW(0.035);
        } else if(timeW == 3) {
            Calc_Thread.setisExpW(false);
        }
    } // end callConfigTimeWeighting






    //***********************************************************************
    // BEGIN CHART GUSTURE FUNCTION
    //***********************************************************************
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {
        // The gesture callbacks only log; touching the chart changes no state here.
        Log.i("Gesture", "START"); }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) { Log.i("Gesture", "END"); }

    @Override
    public void onChartLongPressed(MotionEvent me) {Log.i("LongPress", "Chart longpressed."); }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {Log.i("DoubleTap", "Chart double-tapped."); }

    @Override
    public void onChartSingleTapped(MotionEvent me) {Log.i("SingleTap", "Chart single-tapped."); }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
    {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: "+velocityY); }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY); }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY); }
    //***********************************************************************
    // END CHART GUSTURE FUNCTION
    //***********************************************************************



    @Override
    public void onBackPressed() {

        // Closes the activity after the default back handling.
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case sends the toolbar's back arrow to onBackPressed.
        switch (item.getItemId())
        {
            // BACK BUTTON ACTION
            case android.R.id.home:
                onBackPressed();
                return true;


            case R.id.change_consent:
                Intent intent = new Intent(getApplicationContext(), ChangeConsent_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
// Share
            case R.id.share:


                // Share and rate start only when a network is connected or connecting; otherwise a
                // centred toast is shown.
                if (isOnline()) {

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, "Hi! I'm using a Currency Converter Calculator Application. Check it out:"
                            + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;

//  Rate Us
            case R.id.rate:


                if (isOnline()) {

                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    browse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browse);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                return true;

// Contact US :
            case R.id.contact:

                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                Email.putExtra(Intent.EXTRA_SUBJECT, "");
                Email.putExtra(Intent.EXTRA_TEXT, "");
                // If no app can send the mail, the exception is caught and nothing is shown.
                try {
                    startActivity(Intent.createChooser(Email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                return true;

            case R.id.privacy:
                Intent intent1 = new Intent(getApplicationContext(), Privacy_Policy_activity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and that counts as offline
     * here.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }




}
