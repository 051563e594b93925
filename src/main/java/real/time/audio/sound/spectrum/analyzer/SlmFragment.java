/*
 * Shows a live sound-level chart that draws up to four indicators chosen from sixteen, reads their
 * values from the shared MainActivity.Calc_Thread, and exports a measurement snapshot to a TSV
 * file. onResume loads the selection through callConfig, starts a background print thread, and
 * builds a fresh chart with initChart and then resetChart. While not paused, the print thread
 * posts printChart to the UI thread about every 100 ms; printChart pulls the current values
 * through getDataChart and appends one point per curve. Play, pause and the selection dialog
 * toggle the volatile isPause flag and pause or resume the calculation thread, and each play
 * restarts the chart from zero. The parallel arrays levels, Lmax, Lmin, UnitL and L_isStat must be
 * sized to listSelected before getDataChart runs.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Both the UI thread and the print thread read isStart, isPause and Print_Thread, so those fields
 * are volatile. The level arrays and the datasets are touched only on the UI thread: by click
 * handlers, lifecycle calls and the runnable that printChart posts.
 */
public class SlmFragment extends Fragment implements OnChartGestureListener {

    // Thread that prints the levels on the chart
    private volatile Thread Print_Thread = null;

    /**
     * Set in onResume and cleared in onPause. The print loop runs only while this is true.
     */
    private volatile boolean isStart;

    /**
     * True while the chart is frozen. onResume sets it so that the next play click passes its
     * check, and the print thread reads it on each pass to choose between appending a point and
     * enabling zoom.
     */
    private volatile boolean isPause;

    /**
     * Latest overload flag, copied from the calculation thread by getDataChart. resetChart clears
     * it, and exportData copies it into the snapshot.
     */
    private boolean isOverload;

    private int idStat = 0;

    /**
     * filename, t0, sampleCount, totalTime, ArrayData, overload, tabMax and tabMin form the export
     * snapshot. exportData fills them only when no storage request is pending, so they survive the
     * trip out to the permission dialog and back through onResume.
     */
    private String filename;
    private boolean infoCheckBox = true;

    private double totalTime;

    private int sampleCount;

    private boolean overload;

    private ArrayList<double[]> ArrayData;

    private Calendar t0;

    /**
     * Current value for each selected indicator, in listSelected order. Slot i feeds curve i+1 of
     * the chart.
     */
    private double[] levels;

    /**
     * Lmax and Lmin hold the maximum and minimum per indicator from the calculation thread. For
     * the Leq, exposure and LEP,d cases they are fixed at 200 and 0.
     */
    private double[] Lmax;

    private double[] Lmin;

    private String[] UnitL;

    /**
     * True for the fast, slow and impulse cases and false for Leq, exposure and LEP,d, as set by
     * getDataChart.
     */
    private boolean[] L_isStat;

    private double[] tabMax;

    private double[] tabMin;

    private ExportData SaveData;

    private final Object mPauseLock = new Object();

    /**
     * IHM
     */


    private int[] statColor;

    public ImageView btnRAZ;
    public ImageView btnPlay;
    public ImageView btnPause;
    RelativeLayout relOption;
    TextView tv2;

    private LineChart lineChart;
    private YAxis leftAxis;
    private LineDataSet dataset, dataset2, dataset3, dataset4;
    private LineData data;
    private ArrayList<Entry> entries, entries2, entries3, entries4;
    private ArrayList<String> labels;
    private ArrayList<ILineDataSet> dataSets;

    private Legend legend;

    /**
     * Number of points appended since the last reset. It is also the x position of the newest
     * point, with one tick per print pass of about 100 ms.
     */
    private int tickCount;

    /**
     * The sixteen indicator names from resources, in a fixed order. The selection dialog pairs
     * entry i with checkbox i.
     */
    private List<String> list;
    /**
     * Names currently charted, kept in list order by the dialog. callConfig and the dialog keep it
     * non-empty, which the caption join and index 0 rely on.
     */
    private List<String> listSelected;

    /**
     * True from the storage permission request until the next exportData call. It makes onResume
     * re-enter exportData and makes exportData keep its earlier snapshot.
     */
    private boolean permStorageAsked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SLMActivity", "onCreateView");
        View ret = inflater.inflate(R.layout.sls_fragment_slm, container, false);

        lineChart = ret.findViewById(R.id.chart);
        lineChart.setOnChartGestureListener(this);

        btnRAZ = ret.findViewById(R.id.btnRAZ);
        btnPlay = ret.findViewById(R.id.btnPlay);
        btnPause = ret.findViewById(R.id.btnPause);
        tv2 = ret.findViewById(R.id.tv2);
        relOption = ret.findViewById(R.id.relOption);

        // Order matters here: callConfig picks entries 0 and 9 as the default selection, and the
        // dialog matches entries to checkboxes by index.
        list = new ArrayList<>();
        list.add(getResources().getString(R.string.LAF));
        list.add(getResources().getString(R.string.LCF));
        list.add(getResources().getString(R.string.LZF));
        list.add(getResources().getString(R.string.LAS));
        list.add(getResources().getString(R.string.LCS));
        list.add(getResources().getString(R.string.LZS));
        list.add(getResources().getString(R.string.LAI));
        list.add(getResources().getString(R.string.LCI));
        list.add(getResources().getString(R.string.LZI));
        list.add(getResources().getString(R.string.LAeq));
        list.add(getResources().getString(R.string.LCeq));
        list.add(getResources().getString(R.string.LZeq));
        list.add(getResources().getString(R.string.LAE));
        list.add(getResources().getString(R.string.LCE));
        list.add(getResources().getString(R.string.LZE));
        list.add(getResources().getString(R.string.LAex8));

        btnRAZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetChart();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without microphone permission, a click only requests it and leaves the chart
                // paused.
                if (!MainActivity.isPerm) {

                    ((MainActivity) getActivity()).requestPermissionMic();
                } else {

                    // This acts only when paused, so a click while running does nothing. isPause
                    // is cleared before resetChart runs, but the append runnables that the print
                    // thread posts run later on the same UI thread, so they see the rebuilt
                    // datasets.
                    if (isPause) {
                        isPause = false;
                        resetChart();

                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.VISIBLE);
                        MainActivity.Calc_Thread.setpauseCalc(false);
                    }
                }
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops both the chart and the calculation thread. On its next pass the print
                // thread enables pinch zoom so the frozen curve can be inspected.
                isPause = true;
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                MainActivity.Calc_Thread.setpauseCalc(true);
            }
        });

        statColor = new int[4];
        statColor[0] = ContextCompat.getColor(getContext(), R.color.colorCurveStat1);
        statColor[1] = ContextCompat.getColor(getContext(), R.color.colorCurveStat2);
        statColor[2] = ContextCompat.getColor(getContext(), R.color.colorCurveStat3);
        statColor[3] = ContextCompat.getColor(getContext(), R.color.colorCurveStat4);

        ret.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportData();
            }
        });

        // Opens the indicator dialog, which pauses the measurement before showing itself.
        relOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        Log.d("SLMActivity", "onCreateView end");
        return ret;
    }

    /**
     * Storage counts as writable only in the MEDIA_MOUNTED state. exportData rejects both the
     * read-only state and any state other than mounted.
     */
    private static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    private static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Runs in up to two passes. Without storage permission, the first call snapshots the data,
     * sets permStorageAsked and asks for permission. onResume then calls it again, which skips the
     * snapshot and either writes the file or, if permission is still missing, clears the flag and
     * gives up.
     */
    private void exportData() {
        if (!permStorageAsked) {
            // The file name carries the measurement start time in
            // year-month-day_hour:minute:second form, with a .tsv extension.
            DateFormat df_file = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            filename = "SPL_data_" + df_file.format(MainActivity.Calc_Thread.getT0_Date().getTime()) + ".tsv";
            t0 = MainActivity.Calc_Thread.getT0_Date();
            sampleCount = MainActivity.Calc_Thread.getCpt();
            totalTime = MainActivity.Calc_Thread.getTf();
            ArrayData = MainActivity.Calc_Thread.getSaveL_Slm();
            overload = isOverload;

            tabMax = MainActivity.Calc_Thread.getL_SlmMax();
            tabMin = MainActivity.Calc_Thread.getL_SlmMin();
        }

        if (MainActivity.ispermStorage) {
                /*
                 * Test External File System Availability
                 */
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {

                // Display Alert
                Toast popup = Toast.makeText(getContext(), getResources().getString(R.string.exportMesError), Toast.LENGTH_SHORT);
                popup.setGravity(Gravity.CENTER, 0, 0);
                popup.show();
            } else
                {
                    // Build the export object
                    SaveData = new ExportData(getContext(), filename, MainActivity.df,
                            t0, sampleCount, totalTime,
                            ArrayData, overload,
                            tabMax, tabMin,
                            MainActivity.isCalibrated, MainActivity.dateCalib, MainActivity.Calc_Thread.getSensitivity());

                    // run all instruction for save file
                    SaveData.run();

                    // Load TSV generated file and send an email
                    SaveData.send();

                    // Clearing the flag lets the next export take a fresh snapshot.
                    permStorageAsked = false;
                }

        } else {
            if (!permStorageAsked) {
                permStorageAsked = true;
                ((MainActivity) getActivity()).requestPermissionStorage();
            } else {
                permStorageAsked = false;
            }

        }
    }

    /**
     * Pauses through the pause button first, so both the chart and the calculation thread stand
     * still while the selection is edited. The OK button resumes through the play button.
     */
    private void showAlertDialog() {
        btnPause.performClick();

        try {
            // This sleep blocks the calling UI thread for 100 ms before the dialog is built.
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final View view = View.inflate(getContext(), R.layout.sls_checkbox_select_slm, null);
        final ArrayList<CheckBox> arrayList = new ArrayList<>();


        // CheckBox
        arrayList.add(view.findViewById(R.id.checkbox_slm1));
        arrayList.add(view.findViewById(R.id.checkbox_slm2));
        arrayList.add(view.findViewById(R.id.checkbox_slm3));
        arrayList.add(view.findViewById(R.id.checkbox_slm4));
        arrayList.add(view.findViewById(R.id.checkbox_slm5));
        arrayList.add(view.findViewById(R.id.checkbox_slm6));
        arrayList.add(view.findViewById(R.id.checkbox_slm7));
        arrayList.add(view.findViewById(R.id.checkbox_slm8));
        arrayList.add(view.findViewById(R.id.checkbox_slm9));
        arrayList.add(view.findViewById(R.id.checkbox_slm10));
        arrayList.add(view.findViewById(R.id.checkbox_slm11));
        arrayList.add(view.findViewById(R.id.checkbox_slm12));
        arrayList.add(view.findViewById(R.id.checkbox_slm13));
        arrayList.add(view.findViewById(R.id.checkbox_slm14));
        arrayList.add(view.findViewById(R.id.checkbox_slm15));
        arrayList.add(view.findViewById(R.id.checkbox_slm16));


        // Checkbox i gets list entry i and starts checked when that name is in listSelected. The
        // listener is attached after the pre-check, so these initial checks do not fire it.
        for (int i = 0; i < list.size(); i++) {
            arrayList.get(i).setText(list.get(i));

            // Look if checkbox selected or not
            for (int j = 0; j < listSelected.size(); j++) {

                if (listSelected.get(j).equals(list.get(i))) {
                    arrayList.get(i).setChecked(true);
                }
            }

            // Listener
            arrayList.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                            // A size above 3 means four names are already selected, so a fifth
                            // check is undone. Undoing fires the listener again with isChecked
                            // false and a size of 4, which rebuilds the list from the checkbox
                            // states without the undone box.
                            if(listSelected.size()>3)
                            {
                                buttonView.setChecked(false);
                            }
                            else {
                                // The list is rebuilt from every checkbox rather than appended to,
                                // so it stays in list order. For example, checking entry 1 after
                                // entry 9 still gives entry 1 before entry 9.
                                listSelected = new ArrayList<>();
                                for (int k = 0; k < list.size(); k++) {
                                    if (arrayList.get(k).isChecked()) {
                                        listSelected.add(list.get(k));
                                    }
                                }
                            }
                    } else {
                        // At least one indicator always stays selected, which keeps
                        // listSelected.get(0) and its last entry valid elsewhere. Re-checking
                        // fires the listener with isChecked true and a size of 1, so the rebuild
                        // yields the same single entry.
                        if (listSelected.size() == 1) {
                            buttonView.setChecked(true);
                        }
                        else {
                            listSelected = new ArrayList<>();
                            for (int k = 0; k < list.size(); k++) {
                                if (arrayList.get(k).isChecked()) {
                                    listSelected.add(list.get(k));
                                }
                            }
                        }
                    }
                }
            });
        }

        // Dialog to select level in function of windows time
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.IndSelect))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Stored in MainActivity so that callConfig restores the same selection on
                        // the next resume.
                        MainActivity.SLMlistSelected = new ArrayList<>(listSelected);

                        String out = "";
                        // Joins the names with "; ", so A, B and C give "A; B; C". The last name
                        // is appended without a separator.
                        for (int i = 0; i < listSelected.size() - 1; i++) {
                            out += listSelected.get(i) + "; ";
                        }
                        out += listSelected.get(listSelected.size() - 1);
                        tv2.setText(getResources().getString(R.string.param, out));

                        // Configure matrice
                        levels = new double[listSelected.size()];
                        Lmax = new double[listSelected.size()];
                        Lmin = new double[listSelected.size()];
                        UnitL = new String[listSelected.size()];
                        L_isStat = new boolean[listSelected.size()];

                        // The dialog paused first, so isPause is true and this click restarts the
                        // chart with the new selection, or asks for microphone permission if it is
                        // missing.
                        btnPlay.performClick();

                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the print loop after its current sleep. onResume starts a new thread.
        isStart = false;
        Log.d("SlmActivity", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        isStart = true;
        // Forces the paused state so that the play click below, or a later one, passes the isPause
        // check and restarts the chart.
        isPause = true;
        callConfig();

        /**
         * Instanciation de Thread de Display des niveaux
         */
        Print_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                printThread();
            }
        }, "Print Display Thread");
        // Print_Thread is reassigned before the start, so any earlier print thread leaves its loop
        // when it finds it is no longer the current one.
        Print_Thread.start();

        // initChart must come first because resetChart uses leftAxis, which initChart assigns.
        initChart();
        resetChart();

        if (!permStorageAsked) {
            // Auto-start happens only when StartPage is 0 and microphone permission is granted.
            // With StartPage 0 and no permission, the request is made only if permMicAsked is
            // still false.
            boolean startresume = MainActivity.StartPage == 0 && MainActivity.isPerm;
            boolean force = MainActivity.StartPage == 0;

            if (startresume) {
                btnPlay.performClick();
            } else if (!MainActivity.permMicAsked && force) {
                ((MainActivity) getActivity()).requestPermissionMic();
            }
        } else {
            // A pending storage request means this resume follows the permission dialog, so the
            // export is completed with the snapshot taken earlier.
            exportData();
        }

        Log.d("SlmActivity", "onResume");

    }

    @Override
    public void onStop() {
        Log.d("SlmActivity", "onStop");
        super.onStop();
    }

    /**
     * Must run after onCreateView has filled list. It copies the stored selection, or falls back
     * to list entries 0 and 9, and sizes the level arrays to match.
     */
    public void callConfig() {
        idStat = MainActivity.SLMidStat;

        listSelected = new ArrayList<>();

        // Look if checkbox selected or not
        if (MainActivity.SLMlistSelected == null) {
            listSelected.add(list.get(0));
            listSelected.add(list.get(9));

            // Configure level matrice
            levels = new double[2];
            Lmax = new double[2];
            Lmin = new double[2];
            UnitL = new String[2];
            L_isStat = new boolean[2];
        } else {
            // Copied, so later rebuilds here never change the list object stored in MainActivity.
            listSelected = new ArrayList<>(MainActivity.SLMlistSelected);
            // Configure level matrice
            levels = new double[listSelected.size()];
            Lmax = new double[listSelected.size()];
            Lmin = new double[listSelected.size()];
            UnitL = new String[listSelected.size()];
            L_isStat = new boolean[listSelected.size()];
        }

        // The caption needs at least one name, and the dialog never saves an empty selection.
        String out = "";
        for (int i = 0; i < listSelected.size() - 1; i++) {
            out += listSelected.get(i) + "; ";
        }
        out += listSelected.get(listSelected.size() - 1);
        tv2.setText(getResources().getString(R.string.param, out));
    }


    /**
     * Refreshes the chart every 100 ms while running; when paused, zoom is enabled.
     */
    public void printThread() {
        // Runs on its own thread. Each pass sleeps about 100 ms and then either posts a chart
        // update to the UI thread or, while paused, enables pinch zoom. Clearing isStart, or a
        // resume that replaces this thread, ends the loop after the current sleep.
        while (isStart && Thread.currentThread() == Print_Thread) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isPause) {
                printChart();
            } else {
                // Called off the UI thread on every paused pass. It only turns on the chart's zoom
                // flag, which resetChart turns off again.
                lineChart.setScaleEnabled(true);
            }
        }
    }

    /**
     * Fixes both y-axes to 20–120 dB and skips 19 labels between shown ones, so an x label appears
     * every 20 points, about every 2 s. Taps and drags do not highlight values.
     */
    public void initChart() {
        XAxis xl = lineChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setLabelsToSkip(19);

        leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMaxValue(120);
        leftAxis.setAxisMinValue(20);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setAxisMaxValue(120);
        rightAxis.setAxisMinValue(20);

        lineChart.setDescription("");
        lineChart.setDrawBorders(true);

        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
    }

    /**
     * Runs on the UI thread. It restarts the level statistics in the calculation thread and
     * rebuilds every dataset from scratch, seeded with one point at x 0.
     */
    public void resetChart() {
        isOverload = false;
        MainActivity.Calc_Thread.resetSLM();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        entries = new ArrayList<>();
        // Datasets 2 to 4 are rebuilt only when that many names are selected. With fewer names,
        // the old objects stay in their fields but are left out of dataSets and are not updated by
        // printChart.
        if (listSelected.size() >= 2) entries2 = new ArrayList<>();
        if (listSelected.size() >= 3) entries3 = new ArrayList<>();
        if (listSelected.size() >= 4) entries4 = new ArrayList<>();
        labels = new ArrayList<>();

        // Blocks until the calculation thread reports a positive count, so the seed point comes
        // from computed values. Without microphone permission the wait ends at once.
        while (MainActivity.Calc_Thread.getCpt() <= 0 && MainActivity.isPerm) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getDataChart();

        // labels holds one x-axis text per x index, so this seed point at x 0 pairs with the "0 s"
        // label added below.
        entries.add(new Entry((float) levels[0], 0));
        if (listSelected.size() >= 2) entries2.add(new Entry((float) levels[1], 0));
        if (listSelected.size() >= 3) entries3.add(new Entry((float) levels[2], 0));
        if (listSelected.size() >= 4) entries4.add(new Entry((float) levels[3], 0));

        dataset = new LineDataSet(entries, listSelected.get(0));
        if (listSelected.size() >= 2) dataset2 = new LineDataSet(entries2, listSelected.get(1));
        if (listSelected.size() >= 3) dataset3 = new LineDataSet(entries3, listSelected.get(2));
        if (listSelected.size() >= 4) dataset4 = new LineDataSet(entries4, listSelected.get(3));

        dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataset);
        if (listSelected.size() >= 2) dataSets.add(dataset2);
        if (listSelected.size() >= 3) dataSets.add(dataset3);
        if (listSelected.size() >= 4) dataSets.add(dataset4);

        dataset.setDrawFilled(false);
        dataset.setDrawCircles(false);
        dataset.setDrawValues(false);
        dataset.setColor(ContextCompat.getColor(getContext(), R.color.colorCurve1));
        dataset.setFillColor(ContextCompat.getColor(getContext(), R.color.colorCurveFill1));
        if (listSelected.size() >= 2) {
            dataset2.setDrawFilled(false);
            dataset2.setDrawCircles(false);
            dataset2.setDrawValues(false);
            dataset2.setColor(ContextCompat.getColor(getContext(), R.color.colorCurve2));
            dataset2.setFillColor(ContextCompat.getColor(getContext(), R.color.colorCurveFill2));
        }

        if (listSelected.size() >= 3) {
            dataset3.setDrawFilled(false);
            dataset3.setDrawCircles(false);
            dataset3.setDrawValues(false);
            dataset3.setColor(ContextCompat.getColor(getContext(), R.color.colorCurve3));
            dataset3.setFillColor(ContextCompat.getColor(getContext(), R.color.colorCurveFill3));
        }

        if (listSelected.size() >= 4) {
            dataset4.setDrawFilled(false);
            dataset4.setDrawCircles(false);
            dataset4.setDrawValues(false);
            dataset4.setColor(ContextCompat.getColor(getContext(), R.color.colorCurve4));
            dataset4.setFillColor(ContextCompat.getColor(getContext(), R.color.colorCurveFill4));
        }

        labels.add("0 s");
        tickCount = 0;

        data = new LineData(labels, dataSets);
        lineChart.setData(data);
        data.notifyDataChanged();

        legend = lineChart.getLegend();
        // Drops any custom legend entries so the legend follows the current dataset names and
        // colors.
        legend.resetCustom();
        lineChart.notifyDataSetChanged();

        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(15);
        legend.setWordWrapEnabled(true);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        // Zoom stays off while running, and fitScreen clears any zoom left over from a pause.
        lineChart.setScaleEnabled(false);
        lineChart.fitScreen();

        leftAxis.removeAllLimitLines();
    }

    /**
     * Copies the current values for each selected name into slot i of the parallel arrays. The
     * switch compares against literal names, so a name that matches no case leaves its slots as
     * they were, which is 0 on freshly created arrays.
     */
    public void getDataChart() {
        // Get value to display
        isOverload = MainActivity.Calc_Thread.getisOverload();

        // In getL_Slm, Z weighting uses indices 0–4 (E, eq, F, S, I), A uses 5–9 and C uses 10–14,
        // with LEP,d at 15. The max and min arrays hold only F, S and I: Z at 0–2, A at 3–5 and C
        // at 6–8. For example, LAF reads index 7 and index 3.
        for (int i = 0; i < listSelected.size(); i++) {
            switch (listSelected.get(i)) {


                // Slow
                case "LAS":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[8];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[4];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[4];
                    UnitL[i] = "dBA";
                    L_isStat[i] = true;
                    break;
                case "LCS":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[13];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[7];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[7];
                    UnitL[i] = "dBC";
                    L_isStat[i] = true;
                    break;

                case "LZS":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[3];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[1];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[1];
                    UnitL[i] = "dB";
                    L_isStat[i] = true;
                    break;


                // Fast
                case "LAF":

                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[7];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[3];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[3];
                    UnitL[i] = "dBA";
                    L_isStat[i] = true;
                    break;

                case "LCF":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[12];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[6];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[6];
                    UnitL[i] = "dBC";
                    L_isStat[i] = true;
                    break;

                case "LZF":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[2];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[0];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[0];
                    UnitL[i] = "dB";
                    L_isStat[i] = true;
                    break;

                // Peak, Impulse
                case "LAI":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[9];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[5];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[5];
                    UnitL[i] = "dBA";
                    L_isStat[i] = true;
                    break;

                case "LCI":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[14];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[8];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[8];
                    UnitL[i] = "dBC";
                    L_isStat[i] = true;
                    break;

                case "LZI":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[4];
                    Lmax[i] = MainActivity.Calc_Thread.getL_SlmMax()[2];
                    Lmin[i] = MainActivity.Calc_Thread.getL_SlmMin()[2];
                    UnitL[i] = "dB";
                    L_isStat[i] = true;
                    break;

                // Eq
                case "LAeq":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[6];
                    // Cases without statistics get fixed bounds of 200 and 0 and have L_isStat set
                    // to false.
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dBA";
                    L_isStat[i] = false;
                    break;

                case "LCeq":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[11];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dBC";
                    L_isStat[i] = false;
                    break;

                case "LZeq":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[1];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dB";
                    L_isStat[i] = false;
                    break;

                // Exposure
                case "LAE":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[5];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dBA";
                    L_isStat[i] = false;
                    break;

                case "LCE":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[10];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dBC";
                    L_isStat[i] = false;
                    break;

                case "LZE":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[0];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dB";
                    L_isStat[i] = false;
                    break;

                case "LEP,d":
                    levels[i] = MainActivity.Calc_Thread.getL_Slm()[15];
                    Lmax[i] = 200;
                    Lmin[i] = 0;
                    UnitL[i] = "dBA";
                    L_isStat[i] = false;
                    break;
            }
        }
    }

    /**
     * Called from the print thread. The whole update runs on the UI thread, so it is ordered with
     * resetChart and the click handlers.
     */
    public void printChart() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                tickCount++;

                getDataChart();

                dataset.addEntry(new Entry((float) levels[0], tickCount));
                if (listSelected.size() >= 2)
                    dataset2.addEntry(new Entry((float) levels[1], tickCount));
                if (listSelected.size() >= 3)
                    dataset3.addEntry(new Entry((float) levels[2], tickCount));
                if (listSelected.size() >= 4)
                    dataset4.addEntry(new Entry((float) levels[3], tickCount));

                // The label shows whole seconds, so tick 25 gives "2 s". Adding one label per
                // point keeps labels and x indices in step.
                labels.add(String.valueOf(tickCount / 10) + " s");

                leftAxis.removeAllLimitLines();

                data.notifyDataChanged();
                lineChart.notifyDataSetChanged();
                // Shows at most 100 points, about 10 s, and scrolls to the newest. After tick 150
                // there are 151 labels, so the view spans x 50 to 150.
                lineChart.setVisibleXRangeMaximum(100);
                lineChart.moveViewToX(data.getXValCount() - 101);
                lineChart.invalidate();
            }
        });
    }

    // Touch Listener Chart
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Every gesture callback in this class only writes a log line. Zoom itself is handled by
        // the chart and gated by setScaleEnabled.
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
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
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
