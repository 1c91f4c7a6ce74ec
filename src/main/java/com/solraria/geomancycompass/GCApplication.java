package com.solraria.geomancycompass;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GCApplication extends Application {
	Tracker tracker;

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized Tracker getTracker() {
		// The tracker is created once, on first request. The method is synchronized so that
		// concurrent callers share one tracker configured from app_tracker.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.app_tracker);
		}

		return tracker;
	}
}
