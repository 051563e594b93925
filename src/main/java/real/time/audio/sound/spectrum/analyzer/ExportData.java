/*
 * Writes one measurement run to a tab-separated UTF-8 text file in the app's external files
 * directory, then offers that file for sharing. Each constructor sets the mode: the first (band
 * spectrum) keeps weighting labels and a unit, and the second (sound level meter) keeps max and
 * min arrays and sets isSlm. run must come before send, because run writes the metadata lines, a
 * column header and one row per frame, and builds messageText, which send attaches and
 * getmessageText returns. run also re-patterns the DecimalFormat passed in, so the caller's
 * formatter is left on pattern ##0.00.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

//Export Data class for exporting data to a tab-separated text file
public class ExportData {
    //Variable des headers du fichier
    private static final String NEW_LINE_SEPARATOR = "\n";
    /**
     * Built in run: in meter mode it holds only the column names, reused under two row labels, and
     * in spectrum mode it holds the whole header line.
     */
    private String FILE_HEADER;
    private String DL = "\t";   //Constante code ASCII de tab
    /**
     * Written in the meter Max and Min rows under the E, eq and EX8h columns, which get no max or
     * min value.
     */
    private static final String NA = "n/a";   //chaine de caractere si pas de resultat

    //Variable des données à enregistrer
    private Calendar t0_Date;
    /**
     * Multiplied by Tf to give the total duration, e.g. cpt 80 with Tf 0.125 gives 10.000000.
     */
    private int cpt;
    /**
     * Time step per row: row i is stamped (i+1)*Tf.
     */
    private double Tf;
    /**
     * One array per output row, with the first array's length choosing the band layout; the
     * constructors copy the list, but the arrays inside are still the caller's.
     */
    private ArrayList<double[]> ArrayData1;
    private String Fweight, Tweight;
    /**
     * Written as 1 or 0 on the overflow line.
     */
    private boolean isOverload;
    private boolean isSlm;
    private double [] L_SlmMax, L_SlmMin;

    private Context context;
    private String filename;
    private DecimalFormat dF;

    /**
     * Appended after "dB" on the unit line; only the spectrum constructor sets it.
     */
    private String Wunit; //Weighting Unit
    private String AppVersion;
    private String AppName;
    private ArrayList<Boolean> ArrayOverload;
    /**
     * Stays null until run gets through to its end without an exception.
     */
    private String messageText;
    private boolean isCalib;
    private String dateCalibration;
    private double M; //microphone sensitivity

    //Saving data coming from FFT
    public ExportData(Context mcontext, String filename, DecimalFormat df,
                      Calendar t0_Date, int cpt, double Tf,
                      ArrayList<double[]> ArrayData,
                      boolean isOverload,
                      String fweight, String tweight,
                      String zUnit,
                      Boolean isCalib,
                      String dateCalibration,
                      double microphoneSensitivity)
    {
        // isCalib is a Boolean that is unboxed into a boolean field, so passing null throws
        // NullPointerException.
        this.t0_Date=t0_Date;
        this. cpt =cpt;
        this.Tf=Tf;
        this.ArrayData1 = new ArrayList<>(ArrayData);
        this.isOverload = isOverload;
        // false sends run down its spectrum branches, which read Fweight, Tweight and Wunit.
        this.isSlm = false;
        this.context=mcontext;
        this.filename=filename;
        this.dF=df;
        this.Fweight=fweight;
        this.Tweight=tweight;
        this.Wunit=zUnit;
        this.isCalib=isCalib;
        this.dateCalibration=dateCalibration;
        this.M=microphoneSensitivity;
    }

    //Sound Level Meter
    public ExportData(Context mcontext, String filename, DecimalFormat df,
                      Calendar t0_Date, int cpt, double Tf,
                      ArrayList<double[]> ArrayData,
                      boolean isOverload,
                      double [] L_SlmMax, double [] L_SlmMin,
                      Boolean isCalib,
                      String dateCalibration,
                      double microphoneSensitivity)
    {
        // Fweight, Tweight and Wunit stay null here; the meter branches of run never read them.
        this.t0_Date=t0_Date;
        this. cpt =cpt;
        this.Tf=Tf;
        this.ArrayData1 = new ArrayList<>(ArrayData);
        this.isOverload = isOverload;
        this.L_SlmMax = L_SlmMax;
        this.L_SlmMin=L_SlmMin;
        this.isSlm = true;
        this.context=mcontext;
        this.filename=filename;
        this.dF=df;
        this.isCalib=isCalib;
        this.dateCalibration=dateCalibration;
        this.M=microphoneSensitivity;
    }



    /**
     * Writes the whole file in one pass, then builds the summary; any IOException is only printed,
     * so a failed run can leave a partial file and an unset messageText.
     */
    public void run(){
        String SlmMode="";
        FileOutputStream outputStream = null;
        try {
            AppName = context.getResources().getString(R.string.app_name);
            AppVersion = context.getResources().getString(R.string.app_version);
            SimpleDateFormat sdf;
            SimpleDateFormat stf;

            // A comma decimal separator selects 24-hour time; otherwise time is 12-hour with an
            // AM/PM marker. The date pattern is the same in both cases.
            if(String.valueOf(dF.getDecimalFormatSymbols().getDecimalSeparator()).equals(","))
            {
                sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                stf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            }
            else
            {
                sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                stf = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
            }


            // Writes into the app-specific external directory; FileOutputStream truncates any
            // earlier file of the same name.
            outputStream =  new FileOutputStream(new File(context.getExternalFilesDir(""),filename));
            OutputStreamWriter writer=new OutputStreamWriter(outputStream, "UTF8");

            writer.write(AppName +": v" + AppVersion);
            writer.write(NEW_LINE_SEPARATOR);

            if(isSlm)
            {

                writer.write(context.getResources().getString(R.string.exportMode) + DL + context.getResources().getString(R.string.exportModeType0));
                writer.write(NEW_LINE_SEPARATOR);
                // Same text as the line above but without the tab, kept for the summary message.
                SlmMode=context.getResources().getString(R.string.exportMode) + context.getResources().getString(R.string.exportModeType0);

            }
            else
            {
                // Spectrum rows must be non-empty: get(0) on an empty list throws
                // IndexOutOfBoundsException, which is not caught here. A row length of band count
                // plus one (the global level) picks the layout; if neither layout matches, no mode
                // line is written and SlmMode stays "".
                if (ArrayData1.get(0).length == context.getResources().getStringArray(R.array.fil_freqb3_array).length + 1)  //1/3oct + global
                {
                    writer.write(context.getResources().getString(R.string.exportMode) + DL + context.getResources().getString(R.string.exportModeType1) + " / " + Fweight + " / " + Tweight);
                    writer.write(NEW_LINE_SEPARATOR);
                    SlmMode=context.getResources().getString(R.string.exportMode) + context.getResources().getString(R.string.exportModeType1) + " / " + Fweight + " / " + Tweight;

                } else if (ArrayData1.get(0).length == context.getResources().getStringArray(R.array.fil_freqb1_array).length + 1)  //1/1oct + global
                {
                    writer.write(context.getResources().getString(R.string.exportMode) + DL + context.getResources().getString(R.string.exportModeType2) + " / " + Fweight + " / " + Tweight);
                    writer.write(NEW_LINE_SEPARATOR);
                    SlmMode=context.getResources().getString(R.string.exportMode) + context.getResources().getString(R.string.exportModeType2) + " / " + Fweight + " / " + Tweight;

                }
                writer.write(context.getResources().getString(R.string.exportUnit) + DL + " dB" + Wunit);
                writer.write(NEW_LINE_SEPARATOR);
            }

            // Either the given calibration date or the no-calibration text follows the label.
            if(isCalib)
                writer.write(context.getResources().getString(R.string.lastCal) + DL + dateCalibration);
            else
                writer.write(context.getResources().getString(R.string.lastCal) + DL + context.getResources().getString(R.string.noCal));

            writer.write(NEW_LINE_SEPARATOR);
            writer.write(context.getResources().getString(R.string.exportDate) + DL + sdf.format(t0_Date.getTime()));
            writer.write(NEW_LINE_SEPARATOR);
            writer.write(context.getResources().getString(R.string.exportTime) + DL + stf.format(t0_Date.getTime()));
            writer.write(NEW_LINE_SEPARATOR);
            dF.applyPattern("##0.000000");
            writer.write(context.getResources().getString(R.string.exportDuration) + DL + dF.format(Tf * cpt));//Temps d'acquisition
            writer.write(NEW_LINE_SEPARATOR);
            writer.write(context.getResources().getString(R.string.exportOverFlow) + DL + (((isOverload == true) ? 1 : 0)));//Overload ?
            writer.write(NEW_LINE_SEPARATOR);
            dF.applyPattern("##0.00");

            //Ajout du header
            if(isSlm)
            {

                FILE_HEADER = "LZE (dB)"+ DL + "LZeq (dB)"+ DL + "LZF (dB)"+ DL + "LZS (dB)"+ DL + "LZI (dB)"
                        + DL +"LAE (dBA)"+ DL + "LAeq (dBA)"+ DL + "LAF (dBA)"+ DL + "LAS (dBA)"+ DL + "LAI (dBA)"
                        + DL +"LCE (dBC)"+ DL + "LCeq (dBC)"+ DL + "LCF (dBC)"+ DL + "LCS (dBC)"+ DL + "LCI (dBC)" + DL + "LEX8h (dBA)";

                //Ajout des data resultats du RUN (Max, min)
                writer.write(context.getResources().getString(R.string.stat) + DL + FILE_HEADER); //FILE_HEADER CONTIENT LE HEADER SANS ENTETE
                writer.write(NEW_LINE_SEPARATOR);
                writer.write("Max" + DL + NA + DL + NA + DL +   dF.format(L_SlmMax[0]) + DL + dF.format(L_SlmMax[1]) + DL + dF.format(L_SlmMax[2]) + DL +
                        NA + DL  + NA + DL +   dF.format(L_SlmMax[3]) + DL + dF.format(L_SlmMax[4]) + DL + dF.format(L_SlmMax[5]) + DL +
                        NA +  DL + NA + DL +   dF.format(L_SlmMax[6]) + DL + dF.format(L_SlmMax[7]) + DL + dF.format(L_SlmMax[8]) + DL + NA);
                writer.write(NEW_LINE_SEPARATOR);
                writer.write("Min" + DL + NA + DL + NA + DL +   dF.format(L_SlmMin[0]) + DL + dF.format(L_SlmMin[1]) + DL + dF.format(L_SlmMin[2]) + DL +
                        NA + DL  + NA + DL + dF.format(L_SlmMin[3]) + DL + dF.format(L_SlmMin[4])  + DL + dF.format(L_SlmMin[5]) + DL +
                        NA + DL + NA + DL + dF.format(L_SlmMin[6]) + DL +  dF.format(L_SlmMin[7]) + DL + dF.format(L_SlmMin[8])  + DL + NA );
                writer.write(NEW_LINE_SEPARATOR);

                //Time
                writer.write(context.getResources().getString(R.string.exportRelTime) + DL + FILE_HEADER); //FILE_HEADER CONTIENT LE HEADER SANS ENTETE
                writer.write(NEW_LINE_SEPARATOR);

                String D2;
                //Enregistrement des data résultats ligne par ligne
                for (int i = 0; i < ArrayData1.size(); i++) {
                    // The pattern is switched on every row because the time cell uses six decimals
                    // and the levels use two.
                    dF.applyPattern("##0.000000");
                    // Each row is stamped with its frame's end time, e.g. Tf 0.125 gives 0.125000
                    // for i=0 and 0.500000 for i=3.
                    D2 = dF.format((i + 1) * Tf)+DL;
                    dF.applyPattern("##0.00");
                    // The column count comes from the first row, so a shorter later row throws
                    // ArrayIndexOutOfBoundsException and a longer one is cut off.
                    for (int j = 0; j < ArrayData1.get(0).length; j++)
                        D2 += dF.format(ArrayData1.get(i)[j])  + DL;
                    // Drops the trailing tab left by the last cell.
                    writer.write(D2.substring(0, D2.length() - 1));
                    writer.write(NEW_LINE_SEPARATOR);
                }

            }
            else
            {
                FILE_HEADER = context.getResources().getString(R.string.exportRelTime) + " / " + context.getResources().getString(R.string.exportFreq);
                // One decimal so that 31.5 prints with the formatter's own separator, e.g. "31,5"
                // under a comma locale.
                dF.applyPattern("##0.0");

                if (ArrayData1.get(0).length == context.getResources().getStringArray(R.array.fil_freqb3_array).length + 1)  //1/3oct + global
                {
                    // Twenty-nine third-octave labels from 25 Hz to 16000 Hz, followed by the
                    // Global column.
                    FILE_HEADER += DL + "25 Hz" + DL + dF.format(31.5) + " Hz" + DL + "40 Hz" + DL + "50 Hz" + DL + "63 Hz" + DL + "80 Hz" + DL + "100 Hz" + DL + "125 Hz" + DL + "160 Hz" +
                            DL + "200 Hz" + DL + "250 Hz" + DL + "315 Hz" + DL + "400 Hz" + DL + "500 Hz" + DL + "630 Hz";
                    FILE_HEADER += DL + "800 Hz" + DL + "1000 Hz" + DL + "1250 Hz" + DL + "1600 Hz" + DL + "2000 Hz" + DL + "2500 Hz" + DL + "3150 Hz" + DL + "4000 Hz" + DL + "5000 Hz" +
                            DL + "6300 Hz" + DL + "8000 Hz" + DL + "10000 Hz" + DL + "12500 Hz" + DL + "16000 Hz";
                    FILE_HEADER += DL + context.getResources().getString(R.string.fil_Global);
                } else if (ArrayData1.get(0).length == context.getResources().getStringArray(R.array.fil_freqb1_array).length + 1)  //1/1oct (9f) + global
                {
                    // Nine octave labels from 31.5 Hz to 8000 Hz, then Global.
                    FILE_HEADER += DL + dF.format(31.5) + " Hz" + DL + "63 Hz" + DL + "125 Hz" + DL + "250 Hz" + DL + "500 Hz";
                    FILE_HEADER += DL + "1000 Hz" + DL + "2000 Hz" + DL + "4000 Hz" + DL + "8000 Hz";
                    FILE_HEADER += DL + context.getResources().getString(R.string.fil_Global);
                }

                // If neither layout matched, this header holds only the time and frequency label,
                // while the rows below still carry every value.
                writer.write(FILE_HEADER); //FILE_HEADER CONTIENT LE HEADER SANS ENTETE
                writer.write(NEW_LINE_SEPARATOR);

                String D2;

                //Enregistrement des data résultats ligne par ligne
                for (int i = 0; i < ArrayData1.size(); i++) {
                    dF.applyPattern("##0.000000");
                    D2 = dF.format((i + 1) * Tf)+DL;
                    dF.applyPattern("##0.00");
                    for (int j = 0; j < ArrayData1.get(0).length; j++)
                        D2 += dF.format(ArrayData1.get(i)[j])  + DL;
                    writer.write(D2.substring(0, D2.length() - 1));
                    writer.write(NEW_LINE_SEPARATOR);
                }

            }

            // Closing the writer flushes the characters it still buffers into the stream; without
            // it the end of the file can be lost.
            writer.close();
            outputStream.close();

            //Summary text of the export
            messageText = AppName + " v" + AppVersion + "\n";
            // Empty when no spectrum layout matched.
            messageText += SlmMode + "\n";

            if(!isSlm) {
                messageText += context.getResources().getString(R.string.exportUnit) + " dB" + Wunit + "\n";
            }
            messageText += context.getResources().getString(R.string.exportDate)+ sdf.format(t0_Date.getTime())+ "\n";
            messageText += context.getResources().getString(R.string.exportTime)+ stf.format(t0_Date.getTime())+ "\n";
            // dF is on pattern ##0.00 at this point, so the summary shows two decimals where the
            // file shows six, e.g. 10.00 against 10.000000.
            messageText += context.getResources().getString(R.string.exportDuration)+ dF.format(Tf * cpt)+ "\n";
            messageText += context.getResources().getString(R.string.exportFileType);

        } catch (FileNotFoundException e) {
            // The error is only printed, so callers cannot tell a failed export from a good one
            // except by a null messageText after the first run.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the file also when a write failed (after a close it does nothing).
            try { if (outputStream != null) outputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }

    }

    /**
     * Offers the file that run wrote, with the summary text, through a share chooser.
     */
    public void send() {
        // Rebuilds the same path that run wrote to, so filename must be unchanged between the two
        // calls.
        File filelocation = new File(context.getExternalFilesDir(""), filename);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.dom.audioanalyzer.provider", filelocation);
        } else {
            uri = Uri.fromFile(filelocation);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("vnd.android.cursor.dir/email");
        // A single empty recipient leaves the address field for the user to fill in.
        String to[] = {""};
        sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
        // The body is null if run has not completed.
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.exportMessage)));
    }

    /**
     * Returns the summary built by run, or null before a run completes.
     */
    public String getmessageText()
    {
        return  messageText;
    }

}
