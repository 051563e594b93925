/*
 * Calibrates the sound level meter held in MainActivity.Calc_Thread against a known reference
 * level. The spinner picks the method, and setContentCal() resets the screen to the play button.
 * The play button runs calProcess() on a new thread, which checks the readings once a second for
 * ten seconds; if they stayed steady and did not overload, it stores LAeq and reveals the seek bar
 * and the save button. Saving rescales the sensitivity by the gap between LAeq and the seek bar
 * level, then writes it with a date stamp to the private file Data_Calibration. callCalibration()
 * reads that file back into MainActivity after each save and on each resume.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private SeekBar mSeekBar;
    private TextView tVseekBar;
    private TextView fab;
    private ImageView btnPlayCal;
    private Spinner spinner;
    private Thread Cal_Thread;
    private double newLAeq;

    /**
     * Largest spread allowed, in dB, between the max and min readings at any one-second check
     * before the run is rejected.
     */
    final private int deltadB = 5;
    final private String textHtml = "<html><body style=\"text-align:justify\"> %s </body></Html>";
    /**
     * intCal is the number of one-second checks calProcess makes, so a successful run takes about
     * 10.5 s.
     */
    private int intCal = 10, stepCal;
    private boolean overload;
    private ProgressDialog progressDialog;
    // Posts the calibration thread's view changes: getActivity() is null once the screen closes.
    private Handler handle = new Handler(Looper.getMainLooper());
    /**
     * Written by the calibration thread and read on the UI thread when saving. LAeq keeps the last
     * successful measurement, rounded to one decimal place.
     */
    private double LASmax, LASmin, LAeq, DLAF;
    /**
     * Spinner position. Position 0 makes the seek bar span 60.0 to 100.0 dBA; any other position
     * makes it span 15.0 to 25.0 dBA.
     */
    private int calMethod;
    private String printData;


    public CalFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("CalActivity","onStart");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sls_fragment_cal, container, false);
        mSeekBar =  view.findViewById(R.id.seekBar);
        tVseekBar = view.findViewById(R.id.tVseekBar);
        fab =  view.findViewById(R.id.fab);
        btnPlayCal =  view.findViewById(R.id.btnPlayCal);
        spinner = view.findViewById(R.id.cal_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.cal_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.sls_spinner_item_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        btnPlayCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without microphone permission no thread starts, and MainActivity is asked to
                // request the permission instead.
                if(MainActivity.isPerm) {
                    // The calculation thread's pause setting is cleared before calProcess starts
                    // reading its values.
                    MainActivity.Calc_Thread.setpauseCalc(false);
                    stepCal++;
                    Cal_Thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            calProcess();
                        }
                    }, "Calibration Thread");
                    Cal_Thread.start();
                } else ((MainActivity)getActivity()).requestPermissionMic();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Scales the sensitivity by 10^((LAeq - newLAeq)/20) and rounds it to 0.1.
                    // With a sensitivity of 10.0, a measured 94.5 and a reference of 94.0, the
                    // factor is about 1.059, giving 10.6.
                    double mSensitivity = Math.round( MainActivity.Calc_Thread.getSensitivity() * Math.pow(10.0, (LAeq - newLAeq)/20.0) * 10) / 10d;
                    MainActivity.Calc_Thread.setSensitivity(mSensitivity);
                    Date date = new Date();
                    DateFormat dateFormatDate = DateFormat.getDateInstance();
                    String mDate = dateFormatDate.format(date);
                    DateFormat dateFormatTime = DateFormat.getTimeInstance();
                    String mTime = dateFormatTime.format(date);

                    FileOutputStream outputStream;
                    try {
                        // MODE_PRIVATE replaces the file, so it holds one line: the sensitivity, a
                        // tab, then the date text. callCalibration() splits that line on the tab.
                        outputStream = getContext().openFileOutput("Data_Calibration", Context.MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                        outputStreamWriter.write(mSensitivity + "\t" + mDate + " - " + mTime);
                        outputStreamWriter.close();
                        outputStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reads the file just written so MainActivity's sensitivity, isCalibrated and
                    // dateCalib come from the saved record.
                    callCalibration();
                    Toast toast = Toast.makeText(getContext(),getResources().getString(R.string.CalSuccess), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                    toast.show();
                    // Returns the screen to the play-button state before switching the pager to
                    // its first page.
                    setContentCal();
                    MainActivity.viewPager.setCurrentItem(0);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to tenths of a dB. Method 0 uses (progress+600)/10, so 0..400
                // covers 60.0..100.0; the other method uses (progress+150)/10, so 0..100 covers
                // 15.0..25.0.
                if(calMethod == 0) newLAeq = (double) (progress + 600)/10; else newLAeq = (double)(progress + 150)/10;
                tVseekBar.setText(String.valueOf(newLAeq) + " dBA");
            }
        });
        spinner.setSelection(0);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        calMethod = pos;
        setContentCal();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Loads the method's first instruction text into printData and sets the seek bar maximum to
     * match the mapping in onProgressChanged. It then hides every control except the play button.
     */
    public void setContentCal(){
        if(calMethod == 0){
            printData = getResources().getString(R.string.infoCalComp0);
            mSeekBar.setMax(400);
        }
        else{
            printData = getResources().getString(R.string.infoCalBackNoise0);
            mSeekBar.setMax(100);
        }
        fab.setVisibility(View.GONE);
        btnPlayCal.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.GONE);
        tVseekBar.setVisibility(View.GONE);
    }

    /**
     * Runs on the calibration thread, so every view change is posted to the UI thread, where it
     * is dropped once the screen has closed.
     */
    public void calProcess(){

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity.Calc_Thread.resetSLM();
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                progressDialog = ProgressDialog.show(getContext(),"",getResources().getString(R.string.ContentPD));
            }
        });
        for (int i = 0; i < intCal; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Takes entry 4 of the meter's max and min arrays, rounded to one decimal by
            // Math.round(x*10)/10.
            LASmax = (double)Math.round(MainActivity.Calc_Thread.getL_SlmMax() [4]*10)/10;
            LASmin = (double)Math.round(MainActivity.Calc_Thread.getL_SlmMin() [4]*10)/10;
            DLAF = (double)Math.round( (LASmax - LASmin)*10)/10;
            // A spread over 5 dB fails the run at once. Max 62.3 with min 57.0 gives 5.3 and stops
            // the run, while min 58.1 gives 4.2 and goes on. The early return leaves LAeq
            // unchanged and the seek bar hidden.
            if (DLAF > deltadB) {
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Toast toast = Toast.makeText(getContext(),getResources().getString(R.string.calFailure1) + " ΔL=" + String.valueOf(DLAF) + " dB." , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        progressDialog.dismiss();
                    }
                });
                return;
            }
            // An overload reported at any of the ten checks also ends the run without a result.
            overload = MainActivity.Calc_Thread.getisOverload();
            if (overload) {
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Toast toast = Toast.makeText(getContext(),getResources().getString(R.string.calFailure2), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        progressDialog.dismiss();
                    }
                });
                return;
            }
        } // end of for
        // Only after all ten checks pass is entry 6 of getL_Slm() stored as LAeq, again rounded to
        // one decimal.
        LAeq = (double)Math.round(MainActivity.Calc_Thread.getL_Slm()[6]*10)/10;
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                progressDialog.dismiss();
            }
        });
        if(calMethod == 0) {
            printData = mSeekBar.getResources().getString(R.string.infoCalComp1);
            // Starts the seek bar at mid range: 80.0 dBA for method 0, or 20.0 dBA for the other
            // method. If the progress value changes, onProgressChanged fires and sets newLAeq.
            mSeekBar.setProgress(200);
        }
        else {
            printData = mSeekBar.getResources().getString(R.string.infoCalBackNoise1);
            mSeekBar.setProgress(50);
        }
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                btnPlayCal.setVisibility(View.GONE);
                mSeekBar.setVisibility(View.VISIBLE);
                tVseekBar.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CalActivity", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CalActivity", "onResume");
        // Reloads the stored calibration each time the screen resumes, so MainActivity matches the
        // saved file.
        callCalibration();
    }

    @Override
    public void onStop() {
        Log.d("CalActivity", "onStop");
        super.onStop();
    }

    /**
     * Reads Data_Calibration line by line and keeps the last line. The text before the tab is
     * parsed as the sensitivity, the text after it becomes the date text, and isCalibrated is set.
     */
    public void callCalibration(){
        FileInputStream inputStream; //reader an internal storage data
        String dataC = "";
        try {
            inputStream = getContext().openFileInput("Data_Calibration");

            if ( inputStream != null ) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString;
                ArrayList<String> arrayListInfoCalibrator = new ArrayList<String>();
                int index = 0;
                while ((receiveString = bufferedReader.readLine()) != null) {
                    arrayListInfoCalibrator.add(receiveString);
                    Log.d("Content file", arrayListInfoCalibrator.get(index));
                    index++;
                }
                bufferedReader.close();
                inputStream.close();
                dataC = arrayListInfoCalibrator.get(index-1);
                MainActivity.Calc_Thread.setSensitivity( Double.parseDouble(dataC.substring(0, dataC.indexOf("\t"))) );
                dataC = dataC.substring(dataC.indexOf("\t")+1);
                MainActivity.isCalibrated = true;

            }else {
                // Fallback: the sensitivity becomes MainActivity.Mff and the date text becomes the
                // noCal string.
                MainActivity.Calc_Thread.setSensitivity(MainActivity.Mff);
                dataC = getResources().getString(R.string.noCal);
                MainActivity.isCalibrated = false;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
            dataC = null;
        }
        // dateCalib becomes the date text on success, the empty string when no file exists, and
        // null on a read error. When no file exists, the sensitivity and isCalibrated are left
        // unchanged.
        MainActivity.dateCalib = dataC;
    }
}
