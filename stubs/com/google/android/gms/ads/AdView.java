/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (not served here; an ad service is not
 * rebuilt). A plain view that layouts inflate; loadAd keeps the request, and there is no ad to draw.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Only kept here; the SDK's AdView fetches and shows a banner.
        this.adRequest = adRequest;
    }

    /** The request of the last loadAd, or null before any. */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
