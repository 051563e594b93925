/*
 * Shared helpers for the screen tests. tone installs a fake microphone source in Robolectric's
 * ShadowAudioRecord, and level predicts the decibel value a steady tone should show. run and
 * runUntil advance real time and the paused main looper together, and screen dumps the visible
 * view tree. The source sleeps as long as a real microphone at 44100 Hz would take to fill each
 * read, so the app's threads and run's wall-clock waits stay in step.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The microphone (Robolectric's ShadowAudioRecord) and the main looper, for the screen tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Allows the microphone and feeds it a sine of the given amplitude in counts. */
    static void tone(double amplitude, double frequency) {
        // The one-argument-pair form takes amplitude first, while the other takes frequency first.
        // Here every block gets the same amplitude.
        tone(frequency, i -> amplitude);
    }

    interface Amplitude {
        /**
         * Gives the amplitude for a block index counted from zero, with one block per read call.
         */
        double of(long block);
    }

    /** A sine whose amplitude may change per block, read at the pace of a real microphone. */
    static void tone(double frequency, Amplitude amplitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across reads, so the sine continues from block to block without a
            // phase jump; block counts the reads.
            private long n, block;

            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                double a = amplitude.of(block++);
                for (int i = 0; i < size; i++, n++) {
                    // Clamped to the 16-bit range before the cast, so large amplitudes clip
                    // instead of wrapping: 40000 gives flat tops at 32767.
                    buf[off + i] = (short) Math.max(-32768, Math.min(32767, a * Math.sin(2 * Math.PI * frequency * n / 44100)));
                }
                try {
                    // A read of 4410 samples sleeps 100 ms.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the reading thread; the full size is still
                    // returned.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Level in dB of a sine of that amplitude at the default sensitivity. */
    static double level(double amplitude) {
        // Takes the sine's RMS (amplitude/√2, so 8000 gives about 5657), divides it by Mff and by
        // 2e-5, and expresses the result in dB.
        return 20 * Math.log10(amplitude / Math.sqrt(2) / MainActivity.Mff / 2e-5);
    }

    /** Lets the app's threads run for ms while the main looper does the work they post. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Sleeping lets the app's own threads advance in real time. Idling the main looper by
            // the same 20 ms then runs what they posted, along with any delayed messages now due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) run(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What a screen shows: the visible views, with their ids and texts. */
    static String screen(View v) {
        StringBuilder out = new StringBuilder();
        screen(v, "", out);
        return out.toString();
    }

    private static void screen(View v, String indent, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        // Writes the id's resource entry name, such as linSLM, which StartTest looks for.
        if (v.getId() != View.NO_ID) out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of children is indented two spaces further.
                screen(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
