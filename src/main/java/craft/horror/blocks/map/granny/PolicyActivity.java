/*
 * Decides whether ads should be personalized before the main screen opens. On each onStart it
 * builds a consent form for the privacy-policy URL and asks the consent library for the user's
 * status. The outcome becomes "0" (personal) or "1" (non-personal), and finish passes it through
 * Controller into Ad's static type, starts MainActivity and closes this screen. A malformed URL,
 * an exception while building the form, a form error or a failed status update all fall back to
 * "1".
 */
package craft.horror.blocks.map.granny;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class PolicyActivity extends AppCompatActivity {
    /**
     * These values match Ad.AdType, where only "1" adds the npa extra.
     */
    private static final String PERSONAL_AD = "0";
    private static final String NON_PERSONAL_AD = "1";
    private URL privacyUrl = null;
    private ConsentForm formGDPR;
    private Context context;
    private String[] publisherIds;
    ConsentInformation consentInformation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        context = this;
        // A single publisher ID, read from resources; the consent status update is requested for
        // it.
        publisherIds = new String[]{context.getResources().getString(R.string.config_pubid)};
        consentInformation = ConsentInformation.getInstance(context);
    }

    void initTestGDPR() {
        try {
            privacyUrl = new URL(context.getResources().getString(R.string.config_policy));
            // The form is built before the status request, so loadForm has it ready when the
            // update callback asks for it.
            createFormGDPR();
            startChekGDPR();
        } catch (MalformedURLException e) {
            finish(NON_PERSONAL_AD);
        }
    }

    void createFormGDPR() {
        try {
            formGDPR = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // The form is shown as soon as it loads, and its close callback ends
                            // this screen.
                            formGDPR.show();
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus,
                                Boolean userPrefersAdFree) {
                            // Only an explicit non-personalized choice gives "1"; personalized or
                            // any other status gives "0".
                            if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                                finish(NON_PERSONAL_AD);
                            } else {
                                finish(PERSONAL_AD);
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            finish(NON_PERSONAL_AD);
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
        } catch (Exception e) {
            finish(NON_PERSONAL_AD);
        }

    }

    void startChekGDPR() {
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED) &&
                        !ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    finish(PERSONAL_AD);
                } else if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    loadForm();
                } else finish(PERSONAL_AD);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                finish(NON_PERSONAL_AD);
            }
        });
    }

    void loadForm() {
        formGDPR.load();
    }

    /**
     * Overload of Activity.finish: it first launches MainActivity with the chosen ad type, then
     * closes this activity.
     */
    public void finish(String adType) {
        Controller.startWithAdActivity(adType, context, MainActivity.class);
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back to this screen repeats the
        // consent check.
        initTestGDPR();
    }
}
