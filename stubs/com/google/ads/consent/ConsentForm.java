// Stand-in for the consent SDK's form: a plain AlertDialog that lists the options the builder
// enabled. A choice stores its status (the ad-free choice stores none and reports UNKNOWN) and
// tells the listener that the form closed.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    /** The enabled options; null stands for the ad-free one. */
    private final List<ConsentStatus> options;
    private final List<String> labels;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        options = builder.options;
        labels = builder.labels;
    }

    /**
     * Reports the form as loaded at once, with nothing fetched, unlike the consent SDK, which
     * first loads its form page over the network.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads and your privacy")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus chosen = options.get(which);
                        if (chosen != null) {
                            ConsentInformation.getInstance(context).setConsentStatus(chosen);
                        }
                        listener.onConsentFormClosed(
                                chosen == null ? ConsentStatus.UNKNOWN : chosen, chosen == null);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private final List<ConsentStatus> options = new ArrayList<>();
        private final List<String> labels = new ArrayList<>();

        /**
         * privacyUrl is ignored here, while the SDK's form shows a link to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return option(ConsentStatus.PERSONALIZED, "Personalized ads");
        }

        public Builder withNonPersonalizedAdsOption() {
            return option(ConsentStatus.NON_PERSONALIZED, "Non-personalized ads");
        }

        public Builder withAdFreeOption() {
            return option(null, "Ad-free");
        }

        private Builder option(ConsentStatus status, String label) {
            options.add(status);
            labels.add(label);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
