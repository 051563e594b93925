/*
 * Holds one public compile-time string constant, host_url, and no behaviour.
 */
package real.time.audio.sound.spectrum.analyzer.common;

/**
 * The ad server's address, which ExitActivity decrypts. Left empty: the decryption then fails
 * and ExitActivity keeps adurl empty.
 */
public class PrefManager {
    public static final String host_url = "";
}
