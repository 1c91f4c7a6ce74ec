/*
 * Base activity that loads a banner ad into a view picked by subclasses and ties the ad's pause,
 * resume and destroy calls to the activity lifecycle. Subclasses call loadAd after setContentView.
 * Until then adView stays null, and each hook skips it.
 */
package com.solraria.geomancycompass;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseAdActivity extends ActionBarActivity {
    protected AdView adView;

    protected void loadAd(int adViewResId) {
        // The view is looked up by id, so the layout must already be set. The request marks the
        // emulator as a test device.
        this.adView = (AdView)findViewById(adViewResId);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        this.adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // adView is null when a subclass never called loadAd.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

}
