/*
 * Holds two compile-time constants for banner ads: an on switch fixed at true and the banner ad
 * unit id that ad code reads.
 */
package real.time.audio.sound.spectrum.analyzer.common;

/**
 * Ad settings. The banner id is a placeholder in the form of the publisher id the code uses.
 */
public class SoftLightningStudio_Const {
    public static final boolean isActive_adMob = true;
    public static final String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
