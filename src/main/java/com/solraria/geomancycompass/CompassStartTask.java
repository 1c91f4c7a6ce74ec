/*
 * Runs once the compass views have been laid out. It works out the center grid's radius and center
 * from view sizes and moves the center point there. Then it registers MainActivity for
 * accelerometer, magnetometer, GPS and network location updates. It writes MainActivity's
 * package-visible fields, which animateCenterPoint and the sensor callbacks later read.
 */
package com.solraria.geomancycompass;

import android.hardware.SensorManager;
import android.location.LocationManager;

/**
 * Sets up the center point geometry and starts sensor and location updates
 */
class CompassStartTask implements Runnable {

	final MainActivity activity;

	CompassStartTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The radius is the point's travel: half the width left after the point's own width. For
		// example, grid 200 and point 40 give 80.
		activity.compassRadius = (activity.centerGridImage.getWidth() - activity.centerPointImage.getWidth()) / 2;
		activity.centerX = activity.centerGridImage.getLeft() + activity.compassRadius - activity.balanceLayout.getPaddingLeft();
		activity.centerY = activity.centerGridImage.getTop() + activity.compassRadius - activity.balanceLayout.getPaddingTop();
		activity.lastTranslateX = activity.centerPointImage.getLeft() + activity.centerPointImage.getWidth() / 2;
		activity.lastTranslateY = activity.centerPointImage.getTop() + activity.centerPointImage.getHeight() / 2;

		// Zero tilt gives a zero offset, so the point moves to the center before any sensor data
		// comes in.
		activity.animateCenterPoint(0, 0);

		activity.sensorManager.registerListener(activity,
				activity.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		activity.sensorManager.registerListener(activity,
				activity.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

		// A minimum time and distance of 0 deliver every update.
		activity.locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, activity);
		activity.locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, activity);
	}
}
