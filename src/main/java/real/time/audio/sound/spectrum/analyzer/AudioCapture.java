/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz on its own thread and republishes each
 * read as doubles. run() owns the AudioRecord: it copies each read into AudioData2 under this
 * object's monitor and calls notify(), so a consumer can wait() on this instance and then read
 * getAudioData(). The loop ends when setIsRecording(false) is called, or when setStopFlag(true)
 * makes it call onStop().
 */
package real.time.audio.sound.spectrum.analyzer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioCapture extends Thread {

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private int SAMPLE_RATE = 44100;

    private int BufferSize;

    private boolean isRecording;
    private AudioRecord AR;
    private double AudioData2[];
    private boolean stopFlag;

    public AudioCapture(boolean isRecording) {
        this.isRecording = isRecording;
        this.stopFlag = false;
        int BufferElements2Rec = 256;
        BufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT);
        // Sets a floor of 8*256*4 = 8192 bytes, which gives at least 4096 samples per read.
        if (BufferSize < 8*BufferElements2Rec * 4) {
            BufferSize = 8*BufferElements2Rec * 4;
        }
    }

    /**
     * Clearing isRecording ends the run() loop after its current pass. Any exception from stopping
     * or releasing the recorder is printed, not thrown.
     */
    public void onStop(){
        isRecording = false;
        try {
            AR.stop();
            AR.release();
            AR = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        short AudioData[] = new short[BufferSize/2];
        AudioData2 = new double[BufferSize/2];
        try {
            AR = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG,
                    AUDIO_FORMAT, BufferSize);
            try {
                AR.startRecording();
                while (isRecording) {
                    try {
                        // After onStop() the continue re-tests isRecording, which is now false, so
                        // the loop exits without reading the released recorder.
                        if (stopFlag) {
                            onStop();
                            continue;
                        }
                        int bufferReadResult = AR.read(AudioData, 0,AudioData.length);
                        synchronized (this) {
                            // Only the bufferReadResult samples just read are overwritten. A
                            // negative result copies nothing but still notifies.
                            for (int i = 0; i < bufferReadResult; i++) {
                                AudioData2[i] = AudioData[i];
                            }
                            notify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("AudioCapture", "Record_Thread stopped");
            } catch (IllegalStateException e) {
                System.out.println("Audio Record don't start");
                AR.release();
            }
        } catch (IllegalArgumentException e) {
            System.out.println("Exception on Audio Record start");
        }
    }


    public int getSampleRate (){
        return SAMPLE_RATE;
    }

    public int getBufferSize (){
        // Counts samples, not bytes, matching the length of the array getAudioData() returns.
        return BufferSize/2;
    }


    public void setIsRecording(boolean b) {
        this.isRecording = b;
    }

    public double[] getAudioData(){
        return AudioData2;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

}
