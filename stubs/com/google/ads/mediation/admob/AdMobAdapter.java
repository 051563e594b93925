// Stand-in for Google Mobile Ads' AdMobAdapter (not served by any registry here): only a key for
// AdRequest network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
