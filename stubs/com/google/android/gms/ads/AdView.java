// Stand-in for the mobile ads SDK's banner view, which no registry here serves: it reaches no ad
// network; loadAd shows a plain placeholder banner so that the ad's place on screen shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
    }

    public void pause() {
        // Nothing refreshes in the placeholder, so there is nothing to pause.
    }

    public void resume() {
        // Nothing refreshes in the placeholder, so there is nothing to resume.
    }

    public void destroy() {
        setText(null);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
