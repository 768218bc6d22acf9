// Stand-in for the ad SDK's banner view: there is no ad server here. It shows nothing and logs
// each request it is given, so a run can see what was asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + request);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
