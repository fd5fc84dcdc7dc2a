/*
 * Stand-in for the Google consent SDK's ConsentInformation (not served here; no consent server is
 * rebuilt). An update answers on the main thread: UNKNOWN when the device is online, a failure when
 * it is not. No server tells the location, so it counts as in the EEA or unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The publisher IDs are ignored here, whereas the real SDK sends them to its server. The
     * answer depends only on connectivity.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean online = ConsentForm.isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
                } else {
                    listener.onFailedToUpdateConsentInfo("No network connection");
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
