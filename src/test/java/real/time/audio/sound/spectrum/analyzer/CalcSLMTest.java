/*
 * Tests the level meter end to end on a real CalcSLM thread. It feeds sine blocks of known
 * amplitude and checks the levels against the analytic value 20·log10(a/√2/S/20 µPa), the A-weight
 * at 100 Hz, band placement, pause, reset and overload. Every test starts a fresh thread and
 * resets it, and tearDown interrupts it. Tolerances are 0.5 dB for levels and 1 dB for band
 * comparisons.
 */
package real.time.audio.sound.spectrum.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Feeds synthetic blocks to CalcSLM the way the bridge thread does (setAudioData, then onResume)
 * and waits for each one by polling getCpt().
 */
public class CalcSLMTest {

    private static final int FS = 44100;
    private static final int N = 4096;
    private static final double SENS = 16000;
    private static final long TIMEOUT_MS = 5000;

    private CalcSLM calc;
    private long sampleIndex;            // keeps the sine's phase continuous across blocks

    @Before
    public void setUp() {
        calc = new CalcSLM(true, FS, N, SENS);
        calc.start();
        // The reset also clears the pause and starts t0 just before the first block.
        calc.resetSLM();
    }

    @After
    public void tearDown() {
        calc.interrupt();                // ends the waiting calculation thread
    }

    /** Level of a sine of amplitude a, in dB re 20 µPa. */
    private static double sineLevel(double a) {
        return 20 * Math.log10(a / Math.sqrt(2) / SENS / 2e-5);
    }

    private double[] sineBlock(double f, double a) {
        double[] b = new double[N];
        for (int i = 0; i < N; i++, sampleIndex++) {
            b[i] = a * Math.sin(2 * Math.PI * f * sampleIndex / FS);
        }
        return b;
    }

    /** Hands a block over without waiting. */
    private void send(double[] block) {
        calc.setAudioData(block);
        calc.onResume();
    }

    /** Hands a block over and waits until it is counted. */
    private void sendAndWait(double[] block) throws InterruptedException {
        int before = calc.getCpt();
        send(block);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // cpt is raised last in processBlock, so once it grows, the block's levels are already
        // published.
        while (calc.getCpt() <= before) {
            assertTrue("block not processed in time", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    private void feed(double f, double a, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) sendAndWait(sineBlock(f, a));
    }

    // ---- frequency weightings and bands ----

    @Test
    public void sine1kHzGivesItsLevelAndTopsItsBand() throws Exception {
        double a = 1000;
        calc.setBnFilter(0);
        calc.setFreqWselect(0);
        calc.setisExpW(false);
        feed(1000, a, 5);
        double[] l = calc.getL_Slm();
        // At 1 kHz the A weight is normalised to 0 dB, so LAeq equals LZeq.
        assertEquals(sineLevel(a), l[1], 0.5);   // LZeq
        assertEquals(sineLevel(a), l[6], 0.5);   // LAeq
        double[] bands = calc.getLBn_Filters();
        int nb = calc.getNbrFilters();
        assertEquals(29, nb);
        assertEquals(nb + 1, bands.length);
        int top = 0;
        for (int b = 1; b < nb; b++) if (bands[b] > bands[top]) top = b;
        // With the third-octave centres starting at 10^(-1.6)·1000 Hz, index 16 is 1000 Hz.
        assertEquals("1000 Hz band", 16, top);
        // All the energy falls into this band, so the global Z slot matches it.
        assertEquals(bands[nb], bands[16], 1.0);

        calc.setBnFilter(1);                     // octaves: 1000 Hz is the sixth of nine bands
        feed(1000, a, 2);
        bands = calc.getLBn_Filters();
        assertEquals(10, bands.length);
        // Index 5 is the 1 kHz octave and index 9 the global level.
        assertEquals(bands[9], bands[5], 1.0);
    }

    @Test
    public void sine100HzIsAttenuatedByAWeighting() throws Exception {
        feed(100, 1000, 5);
        double[] l = calc.getL_Slm();
        // -19.1 dB is the A weight at 100 Hz.
        assertEquals(-19.1, l[6] - l[1], 1.0);   // LAeq - LZeq
    }

    // ---- measurement control ----

    @Test
    public void pausedBlockIsDroppedAndResetClears() throws Exception {
        feed(1000, 1000, 2);
        calc.setpauseCalc(true);
        // The pause is set before the hand-over, so run skips the block and cpt stays at 2.
        send(sineBlock(1000, 1000));
        Thread.sleep(300);
        assertEquals(2, calc.getCpt());
        assertEquals(2, calc.getSaveL_Slm().size());

        calc.resetSLM();
        assertEquals(0, calc.getCpt());
        assertTrue(calc.getSaveL_Slm().isEmpty());
        assertTrue(calc.getSaveLBn_Filters().isEmpty());
        feed(1000, 1000, 1);                     // counted again: the pause was cleared
        assertEquals(1, calc.getSaveL_Slm().size());
    }

    @Test
    public void fullScaleSampleSetsOverloadUntilReset() throws Exception {
        feed(1000, 1000, 1);
        assertFalse(calc.getisOverload());
        double[] b = sineBlock(1000, 1000);
        // A single sample at the full-scale count is enough to set the flag.
        b[100] = 32767;
        sendAndWait(b);
        assertTrue(calc.getisOverload());
        calc.resetSLM();
        assertFalse(calc.getisOverload());
    }

    @Test
    public void slowLevelStartsAtTheToneLevelAfterReset() throws Exception {
        feed(1000, 1000, 10);
        // Index 4 is LAS in the max/min order.
        double spread = calc.getL_SlmMax()[4] - calc.getL_SlmMin()[4];   // LAS
        // Because the first block seeds the average, LAS does not rise from the floor, which keeps
        // the spread small.
        assertTrue("LAS spread " + spread, spread < 5);
        // Index 8 is LAS in the level row.
        assertEquals(sineLevel(1000), calc.getL_Slm()[8], 0.5);
    }
}
