/*
 * Runs a worker thread that sleeps on its own monitor until a block is handed over, copies it, and
 * then turns it into weighted mean squares outside any lock. The results of each block go into the
 * meter and band accumulators under stateLock. resetSLM and setBnFilter take the same lock, so a
 * reset or band change never meets a half-updated sum. Callers must call setAudioData before
 * onResume for each block. Results are only published by swapping whole arrays, and cpt is raised
 * last, so a reader that sees a new count also sees that block's levels.
 */
package real.time.audio.sound.spectrum.analyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Calculation thread of the sound level meter and of the band analyser. A bridge thread hands it
 * each microphone block with setAudioData and wakes it with onResume; every block is turned into a
 * power spectrum (own radix-2 FFT), weighted with Z, A and C (IEC 61672 analytic curves), and
 * accumulated into time-weighted levels (Fast, Slow, Impulse), Leq, LE, LEX8h and into octave or
 * third-octave band levels. UI and print threads read the results through the getters, which only
 * hand out arrays that are complete (published through volatile fields, returned as copies).
 */
public class CalcSLM extends Thread {

    private static final double P0SQ = 4e-10;          // (20 µPa)², reference pressure squared
    private static final double MS_FLOOR = 1e-20;      // keeps silence finite (about -106 dB)
    /**
     * Each time constant is applied once per block as exp(-Tf/τ), so it acts in whole blocks. With
     * Tf = 4096/44100 ≈ 0.093 s, Fast keeps e^(-0.743) ≈ 0.48 of the old value per block. Impulse
     * is a plain 35 ms exponential with the same rise and decay.
     */
    private static final double[] TAU = {0.125, 1.0, 0.035}; // Fast, Slow, Impulse (s)
    /**
     * A raw sample whose magnitude reaches this count flags the measurement as overloaded; it is
     * the largest 16-bit sample value.
     */
    private static final double FULL_SCALE = 32767;

    // Run flag, as AudioCapture's isRecording: the loop goes on while it is true.
    private volatile boolean isRunning;

    // Hand-off from the bridge thread, guarded by this object's monitor.
    private double[] inBlock = new double[0];
    /**
     * Number of valid samples in inBlock; inBlock only grows, so it can be longer than the last
     * block.
     */
    private int inLen;
    /**
     * Set only by onResume and cleared by run when it takes the block, so setAudioData on its own
     * never wakes the thread.
     */
    private boolean pending;
    /**
     * True while run processes a block outside the monitor; setAudioData reads it to detect a
     * block that arrives too early.
     */
    private volatile boolean busy;
    /**
     * Only setAudioData sets this to false, and only resetSLM sets it back to true.
     */
    private volatile boolean isRealTime = true;

    private final int sampleRate;
    /**
     * Block duration in seconds, fixed from the constructor's buffer size. Every time constant and
     * exposure time uses it, even if a block of another length arrives.
     */
    private final double Tf;
    /**
     * Counts per pascal. spectrum reads it once per block and divides the power by its square.
     */
    private volatile double sensitivity;

    // Settings written by the UI thread.
    private volatile boolean pauseCalc, isSLM = true, isBnFilters = true, isExpW = true;
    /**
     * Time constant in seconds of the band exponential average, used when isExpW is true.
     */
    private volatile double tW = 0.125;
    /**
     * 0 Z, 1 A, 2 C. It picks the band weight and also indexes the whole-spectrum mean squares in
     * accumulateBands.
     */
    private volatile int freqWselect = 1;
    private volatile int bnFilter = 0, nbrFilters = 29;
    private double[] bandLo, bandHi;                    // band edges (Hz), guarded by stateLock

    // Work buffers, only touched by the calculation thread.
    private double[] block = new double[0];
    /**
     * Both are zero until the first block, which makes ensureSize build the window and all the
     * tables.
     */
    private int fftN, winLen;
    private double[] re, im, cosT, sinT, power, wA, wC, win;

    // Accumulators since the reset, guarded by stateLock.
    private final Object stateLock = new Object();
    private final double[] sumSlm = new double[3];      // sum of mean squares, Z A C
    private final double[][] expSlm = new double[3][3]; // [Z A C][F S I] exponential averages
    /**
     * Blocks accumulated since the last reset; each is used as the Leq divisor and, when zero, as
     * the flag that the next block seeds the averages.
     */
    private int nSlm, nBn;
    private double[] sumBn, expBn;
    private ArrayList<double[]> saveSlm = new ArrayList<>();
    private ArrayList<double[]> saveBn = new ArrayList<>();
    /**
     * Blocks counted since the reset, whether or not isSLM or isBnFilters took them, so count·Tf
     * stays the elapsed time.
     */
    private volatile int cpt;
    private volatile boolean isOverload;
    private volatile Calendar t0 = Calendar.getInstance();

    // Published results: new arrays replace the old ones, never written after publication.
    private volatile double[] lSlm = new double[16];
    private volatile double[] lSlmMax = new double[9];
    private volatile double[] lSlmMin = new double[9];
    private volatile double[] lBn;

    /**
     * The buffer size only sets Tf; the FFT size follows the length of each block actually
     * received. Passing isRunning as false gives a thread whose run returns at once.
     */
    public CalcSLM(boolean isRunning, int sampleRate, int bufferSize, double sensitivity) {
        this.isRunning = isRunning;
        this.sampleRate = sampleRate;
        this.Tf = bufferSize / (double) sampleRate;
        this.sensitivity = sensitivity;
        // The activities build a new instance on every resume and interrupt the old one on pause;
        // a thread left waiting must still not keep the process alive.
        setDaemon(true);
        // Builds the third-octave edges and band arrays before start, so accumulateBands never
        // meets a null bandLo.
        setBnFilter(0);
    }

    /** Processes one block per wake-up. An interrupt ends the thread. */
    @Override
    public void run() {
        // Nothing in the class clears isRunning, so in practice the loop ends through the
        // interrupt return.
        while (isRunning) {
            int n;
            synchronized (this) {
                // The loop guards against spurious wake-ups and against a notifyAll that did not
                // set pending.
                try {
                    while (!pending) wait();
                } catch (InterruptedException e) {
                    return;
                }
                // Cleared before the copy, so a block handed over during processing is taken on
                // the next pass.
                pending = false;
                busy = true;
                n = inLen;
                if (block.length < n) block = new double[n];
                System.arraycopy(inBlock, 0, block, 0, n);
            }
            try {
                // An empty block is skipped, since its mean would be 0/0.
                if (n > 0 && !pauseCalc) processBlock(block, n);
            } catch (RuntimeException e) {
                e.printStackTrace();       // a bad block must not kill the calculation
            } finally {
                // Cleared even when processing throws, otherwise every later block would count as
                // late.
                busy = false;
            }
        }
    }

    /** Copies the block: the capture thread overwrites its buffer on the next read. */
    public synchronized void setAudioData(double[] data) {
        // A block arriving while the previous one is still waiting or being processed means the
        // calculation does not keep up (a waiting one is overwritten and lost).
        if (pending || busy) isRealTime = false;
        // The buffer only grows, so blocks of one size keep reusing it.
        if (inBlock.length < data.length) inBlock = new double[data.length];
        System.arraycopy(data, 0, inBlock, 0, data.length);
        inLen = data.length;
    }

    /** Wakes the calculation for the block given by setAudioData. */
    public synchronized void onResume() {
        pending = true;
        // notifyAll, not notify: Thread.join also waits on a Thread's own monitor.
        notifyAll();
    }

    /** Starts a new measurement and clears the pause. */
    public void resetSLM() {
        // Holding stateLock makes the reset atomic with respect to accumulation: a block in flight
        // is counted entirely before or entirely after it.
        synchronized (stateLock) {
            Arrays.fill(sumSlm, 0);
            nSlm = 0;                    // the next block seeds the averages, maxima and minima
            resetBands();
            saveSlm = new ArrayList<>();
            // Zero-filled arrays are returned until the next block publishes real levels.
            lSlm = new double[16];
            lSlmMax = new double[9];
            lSlmMin = new double[9];
            isOverload = false;
            isRealTime = true;
            t0 = Calendar.getInstance();
            cpt = 0;
            pauseCalc = false;
        }
    }

    // Band state is also cleared on a new band set: saved rows of another width would break the
    // export, which reads every row up to the width of the first.
    private void resetBands() {
        // The extra slot at index nbrFilters holds the global weighted level.
        sumBn = new double[nbrFilters + 1];
        expBn = new double[nbrFilters + 1];
        nBn = 0;
        saveBn = new ArrayList<>();
        lBn = new double[nbrFilters + 1];
    }

    private void processBlock(double[] x, int n) {
        // The transform runs outside stateLock, so readers, resets and band changes only wait for
        // the short accumulation.
        spectrum(x, n);
        boolean over = false;
        // Checks the raw counts, which spectrum reads but leaves unchanged.
        for (int i = 0; i < n; i++) {
            if (Math.abs(x[i]) >= FULL_SCALE) { over = true; break; }
        }
        // Whole weighted spectrum (the block mean was removed in spectrum).
        double[] ms = new double[3];
        // Because of the Parseval scaling, ms[0] equals the block's mean square in Pa², while A
        // and C are the bins reweighted.
        for (int k = 0; k <= fftN / 2; k++) {
            ms[0] += power[k];
            ms[1] += power[k] * wA[k];
            ms[2] += power[k] * wC[k];
        }
        synchronized (stateLock) {
            // The pause is rechecked under the lock, so a block that raced with setpauseCalc(true)
            // is dropped and not counted.
            if (pauseCalc) return;       // paused while this block was transformed
            int count = cpt + 1;
            if (over) isOverload = true;
            if (isSLM) accumulateSlm(ms, count);
            if (isBnFilters) accumulateBands(ms);
            cpt = count;                 // last, so a caller seeing cpt > 0 finds the levels
        }
    }

    private void accumulateSlm(double[] ms, int count) {
        boolean first = nSlm == 0;
        nSlm++;
        // Elapsed time of the measurement; for example, 10 blocks of 0.0929 s give T = 0.929 s.
        double T = count * Tf;
        double[] row = new double[16], max = new double[9], min = new double[9];
        double[] oldMax = lSlmMax, oldMin = lSlmMin;
        for (int w = 0; w < 3; w++) {
            sumSlm[w] += ms[w];
            double leq = dB(sumSlm[w] / nSlm);
            // LE = Leq + 10·log10(T); with T = 0.929 s that adds -0.32 dB.
            row[5 * w] = leq + 10 * Math.log10(T);          // LE
            row[5 * w + 1] = leq;
            for (int t = 0; t < 3; t++) {
                double e = Math.exp(-Tf / TAU[t]);
                // The first block seeds each average with its own mean square, so the levels start
                // at the sound level instead of rising from the floor.
                expSlm[w][t] = first ? ms[w] : expSlm[w][t] * e + ms[w] * (1 - e);
                double l = dB(expSlm[w][t]);
                row[5 * w + 2 + t] = l;
                // Maxima and minima are laid out three per weighting, so LAS is index 3·1+1 = 4,
                // while in the row it sits at 5·1+3 = 8.
                int m = 3 * w + t;
                max[m] = first ? l : Math.max(oldMax[m], l);
                min[m] = first ? l : Math.min(oldMin[m], l);
            }
        }
        // Normalises to 8 hours (28800 s); after one hour, T/28800 = 1/8 subtracts 9.03 dB from
        // LAeq.
        row[15] = row[6] + 10 * Math.log10(T / 28800);     // LEX8h from LAeq
        // Each published array is new, so a reader holding the previous one never sees it change.
        lSlmMax = max;
        lSlmMin = min;
        lSlm = row;
        saveSlm.add(row);
    }

    private void accumulateBands(double[] msW) {
        int fw = freqWselect;
        // A null weight means Z (no weighting).
        double[] wt = fw == 1 ? wA : fw == 2 ? wC : null;
        double df = sampleRate / (double) fftN;
        int nb = nbrFilters;
        double[] ms = new double[nb + 1];
        // Each bin stands for [f - df/2, f + df/2]; it gives the band the share of its power that
        // overlaps the band, so narrow low bands holding no bin centre still get their part.
        for (int b = 0; b < nb; b++) {
            // Runs under stateLock, like setBnFilter, so the edges, nbrFilters and the band arrays
            // always belong to the same band set.
            double lo = bandLo[b], hi = bandHi[b], s = 0;
            // Nearest bin to each edge. Starting at 1 keeps the DC bin out, since the mean was
            // removed. For the 25 Hz third (22.39–28.18 Hz) with df ≈ 10.77 Hz, k0 = 2 and k1 = 3.
            int k0 = Math.max(1, (int) Math.floor(lo / df + 0.5));
            int k1 = Math.min(fftN / 2, (int) Math.floor(hi / df + 0.5));
            for (int k = k0; k <= k1; k++) {
                // In that example, bin 2 spans 16.15–26.92 Hz and gives 4.53/10.77 ≈ 0.42 of its
                // power, and bin 3 gives (28.18−26.92)/10.77 ≈ 0.12.
                double ov = Math.min(hi, (k + 0.5) * df) - Math.max(lo, (k - 0.5) * df);
                if (ov > 0) s += power[k] * (wt == null ? 1 : wt[k]) * ov / df;
            }
            ms[b] = s;
        }
        // fw 0, 1, 2 matches the Z, A, C order of msW.
        ms[nb] = msW[fw];                // the "G" bar: the whole weighted spectrum
        boolean first = nBn == 0;
        nBn++;
        double e = Math.exp(-Tf / tW);
        double[] levels = new double[nb + 1];
        for (int b = 0; b <= nb; b++) {
            sumBn[b] += ms[b];
            expBn[b] = first ? ms[b] : expBn[b] * e + ms[b] * (1 - e);
            // Both averages are always updated, so switching isExpW shows a level at once.
            levels[b] = dB(isExpW ? expBn[b] : sumBn[b] / nBn);
        }
        lBn = levels;
        saveBn.add(levels);
    }

    private static double dB(double msPa) {
        // For example, a mean square of 1 Pa² gives 10·log10(1/4e-10) ≈ 94 dB.
        return 10 * Math.log10(Math.max(msPa, MS_FLOOR) / P0SQ);
    }

    /**
     * One-sided power spectrum of the block in Pa², zero-padded to the next power of two. The
     * block mean (converter offset, not sound) is removed and a Hann window keeps a low tone's
     * leakage out of the bins where A and C weigh more (a rectangular window puts the A level of
     * a 100 Hz tone about 1 dB too high). The bins are then scaled by Parseval to add up exactly
     * to the block's mean square, so Z is exact and a sine of amplitude a gives a²/2.
     */
    private void spectrum(double[] x, int n) {
        ensureSize(n);
        double mean = 0, ms = 0;
        for (int i = 0; i < n; i++) mean += x[i];
        mean /= n;
        for (int i = 0; i < fftN; i++) {
            double d = i < n ? x[i] - mean : 0;
            // Padding adds nothing (d is 0 there), and the sum is divided by n, so ms is the
            // unwindowed mean square of the real samples.
            ms += d * d;
            re[i] = d * (i < n ? win[i] : 0);
            im[i] = 0;
        }
        ms /= n;
        fft();
        int half = fftN / 2;
        double total = 0;
        for (int k = 0; k <= half; k++) {
            // Bins 1 .. N/2-1 also stand for their negative-frequency mirror.
            double f = (k == 0 || k == half) ? 1 : 2;
            power[k] = (re[k] * re[k] + im[k] * im[k]) * f;
            total += power[k];
        }
        double sens = sensitivity;
        // Rescales the windowed bins so they sum to ms, converted from counts² to Pa². An
        // amplitude of 1000 counts at 16000 counts/Pa gives 0.0625²/2 ≈ 0.00195 Pa², i.e. 66.9 dB.
        // A constant block has total 0 and yields zeros.
        double scale = total > 0 ? ms / (total * sens * sens) : 0;
        for (int k = 0; k <= half; k++) power[k] *= scale;
    }

    // Window, FFT tables and A and C power weights per bin, rebuilt on a new block size.
    private void ensureSize(int n) {
        // Nothing is rebuilt while the block length stays the same.
        if (n == winLen) return;
        win = new double[n];
        for (int i = 0; i < n; i++) win[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / n);
        winLen = n;
        int size = 1;
        while (size < n) size <<= 1;
        // The window depends on the exact length, but the FFT tables and weights depend only on
        // the power of two.
        if (size == fftN) return;
        re = new double[size];
        im = new double[size];
        cosT = new double[size / 2];
        sinT = new double[size / 2];
        for (int m = 0; m < size / 2; m++) {
            cosT[m] = Math.cos(2 * Math.PI * m / size);
            sinT[m] = Math.sin(2 * Math.PI * m / size);
        }
        power = new double[size / 2 + 1];
        wA = new double[size / 2 + 1];
        wC = new double[size / 2 + 1];
        // Dividing by the 1 kHz values gives both weights exactly 0 dB at 1 kHz, so LZ, LA and LC
        // agree for a 1 kHz tone.
        double a1k = weightA(1000), c1k = weightC(1000);
        for (int k = 0; k <= size / 2; k++) {
            double f = k * sampleRate / (double) size;
            // Squared because the weights multiply power. A at 100 Hz is about -19.1 dB, giving wA
            // ≈ 0.0123.
            wA[k] = Math.pow(weightA(f) / a1k, 2);
            wC[k] = Math.pow(weightC(f) / c1k, 2);
        }
        fftN = size;
    }

    // IEC 61672-1 analytic weightings (amplitude, before the 1 kHz normalisation).
    private static final double F1 = 20.598997, F2 = 107.65265, F3 = 737.86223, F4 = 12194.217;

    private static double weightC(double f) {
        double f2 = f * f;
        return F4 * F4 * f2 / ((f2 + F1 * F1) * (f2 + F4 * F4));
    }

    private static double weightA(double f) {
        double f2 = f * f;
        return weightC(f) * f2 / Math.sqrt((f2 + F2 * F2) * (f2 + F3 * F3));
    }

    /** In-place iterative radix-2 FFT of re/im (size fftN). */
    private void fft() {
        int n = fftN;
        for (int i = 1, j = 0; i < n; i++) {            // bit-reversal permutation
            int bit = n >> 1;
            // Adds one in bit-reversed order: it clears high set bits, then sets the first clear
            // one.
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            // step = n/len makes cosT[k·step] the cosine of 2πk/len, so one table serves every
            // stage.
            int half = len >> 1, step = n / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < half; k++) {
                    // Butterfly with the twiddle factor exp(-2πi k/len).
                    double c = cosT[k * step], s = sinT[k * step];
                    int a = i + k, b = a + half;
                    // Multiplies by cos − i·sin, which is the conjugate of the table angle.
                    double tr = re[b] * c + im[b] * s;
                    double ti = im[b] * c - re[b] * s;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
    }

    /**
     * 0: 29 third-octave bands 25 Hz .. 16 kHz, 1: 9 octave bands 31.5 Hz .. 8 kHz (any other
     * value selects thirds). Base-ten exact centres 1000·10^(k/10) (thirds) or 1000·10^(3k/10)
     * (octaves), edges at centre·10^(±1/20) or centre·10^(±3/20). Clears the band measurement.
     */
    public void setBnFilter(int bn) {
        synchronized (stateLock) {
            // Values are folded to 0 or 1 so that the other branches below only test for 1.
            bnFilter = bn == 1 ? 1 : 0;
            int step = bnFilter == 1 ? 3 : 1;
            int kMin = bnFilter == 1 ? -5 : -16;
            int nb = bnFilter == 1 ? 9 : 29;
            bandLo = new double[nb];
            bandHi = new double[nb];
            for (int b = 0; b < nb; b++) {
                // Thirds: b = 16 gives 10^0·1000 = 1000 Hz, b = 0 gives 25.1 Hz and b = 28 gives
                // 15849 Hz. Octaves: b = 5 gives 1000 Hz and b = 0 gives 31.6 Hz.
                double fc = 1000 * Math.pow(10, step * (kMin + b) / 10.0);
                // Thirds extend by the factor 10^(1/20) ≈ 1.122 on each side, octaves by 10^(3/20)
                // ≈ 1.413, so neighbouring bands share their edges.
                bandLo[b] = fc * Math.pow(10, -step / 20.0);
                bandHi[b] = fc * Math.pow(10, step / 20.0);
            }
            nbrFilters = nb;
            resetBands();
        }
    }

    public int getBnFilter() { return bnFilter; }

    public int getNbrFilters() { return nbrFilters; }

    /** nbrFilters band levels, then the global level, in dB. */
    public double[] getLBn_Filters() { return lBn.clone(); }

    /** 0 Z, 1 A, 2 C (any other value selects Z) for the bands. */
    public void setFreqWselect(int w) { freqWselect = (w == 1 || w == 2) ? w : 0; }

    public void setisExpW(boolean expW) { isExpW = expW; }

    public void settW(double tau) { tW = tau; }

    public void setIsSLM(boolean slm) { isSLM = slm; }

    public void setIsBnFilters(boolean bn) { isBnFilters = bn; }

    public void setpauseCalc(boolean pause) { pauseCalc = pause; }

    public void setSensitivity(double s) { sensitivity = s; }

    public double getSensitivity() { return sensitivity; }

    public boolean getiSRealTime() { return isRealTime; }

    public boolean getisOverload() { return isOverload; }

    /**
     * Returns a clone, so a caller cannot move the measurement start.
     */
    public Calendar getT0_Date() { return (Calendar) t0.clone(); }

    public int getCpt() { return cpt; }

    public double getTf() { return Tf; }

    /** LZE LZeq LZF LZS LZI, LAE LAeq LAF LAS LAI, LCE LCeq LCF LCS LCI, LEX8h. */
    public double[] getL_Slm() { return lSlm.clone(); }

    /** Maxima since the reset of LZF LZS LZI LAF LAS LAI LCF LCS LCI. */
    public double[] getL_SlmMax() { return lSlmMax.clone(); }

    /** Minima since the reset, same order as getL_SlmMax. */
    public double[] getL_SlmMin() { return lSlmMin.clone(); }

    /** Copy of the list; the rows themselves are shared but never written after saving. */
    public ArrayList<double[]> getSaveL_Slm() {
        // The copy is made under the lock, so accumulation never changes the list while it is
        // copied.
        synchronized (stateLock) { return new ArrayList<>(saveSlm); }
    }

    public ArrayList<double[]> getSaveLBn_Filters() {
        synchronized (stateLock) { return new ArrayList<>(saveBn); }
    }
}
