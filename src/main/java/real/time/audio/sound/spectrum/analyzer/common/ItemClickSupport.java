/*
 * Holds one public string constant and no behaviour; other classes read it by its class name.
 */
package real.time.audio.sound.spectrum.analyzer.common;

/**
 * The key ExitActivity decrypts PrefManager.host_url with. Left empty, as host_url is.
 */
public class ItemClickSupport {
    public static final String password = "";
}
