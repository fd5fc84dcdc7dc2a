/*
 * Stand-in for the AdMob mediation adapter (not served here; an ad service is not rebuilt). The app
 * uses the class only as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
