package com.solraria.geomancycompass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends BaseAdActivity implements
		SensorEventListener, LocationListener {

	/**
	 * 0 means no sex has been chosen. Any value other than SEX_FEMALE is shown with the male
	 * images.
	 */
	static final int SEX_MALE = 2;
	static final int SEX_FEMALE = 1;

	/**
	 * Calculate new offset from tilt angle when compass rotate
	 */
	private float computeOffset(float tiltRads) {
		// tiltRads is in radians. Tilts up to ±90° map to radius × (1 − cos); beyond that the offset
		// is clamped to ±compassRadius. E.g. radius 100 at 60° gives 100 × (1 − 0.5) = 50.
		float result = (float) Math.toDegrees(tiltRads);
		if (result <= 90 && result > 0) {
			result = (float) (this.compassRadius * (1 - Math.cos(tiltRads)));
		} else if (result > 90.0f) {
			result = this.compassRadius;
		} else if (result >= -90.0f && result <= 0) {
			result = -1
					* (float) (this.compassRadius * (1 - Math.abs(Math
							.cos(tiltRads))));
		} else {
			result = -1 * this.compassRadius;
		}
		return result;
	}

	// {{ Intent params
	public static final String EXT_SEX = "com.solraria.geomancycompass.EXT_SEX";
	public static final String EXT_BIRTH_YEAR = "com.solraria.geomancycompass.EXT_BIRTH_YEAR";
	public static final String EXT_BAT_TRACH_INDEX = "com.solraria.geomancycompass.BAI_TRACH_INDEX";
	// Intent params }}

	// {{ Saved instance state keys
	private static final String KEY_SEX = "KEY_SEX";
	private static final String KEY_BIRTH_YEAR = "KEY_BIRTH_YEAR";
	// Saved instance state keys }}

	/**
	 * Create intent instance to start MainActivity
	 * @param context current context
	 * @param birthYear selected birthyear
	 * @param sex selected sex
	 * @return intent instance to start up MainActivity
	 */
	public static Intent createIntent(Context context, int birthYear, int sex) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(MainActivity.EXT_BIRTH_YEAR, birthYear);
		intent.putExtra(MainActivity.EXT_SEX, sex);
		return intent;
	}

	// {{ UI values
	RelativeLayout balanceLayout;
	private ImageView compassImage;
	ImageView centerGridImage;
	ImageView centerPointImage;
	private TextView birthYearTextView;
	private TextView sexTextView;
	private TextView headingTextView;
	private TextView footerTextView;
	// UI values }}

	private int[] maleCompassImages = new int[10];
	private int[] femaleCompassImages = new int[10];

	/**
	 * Holds the latest reading from each sensor, since each event carries only one sensor.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magnetometerValues = new float[3];

	/**
	 * Check that gravity sensor data coming
	 */
	private boolean hasAccelerometerValues = false;
	/**
	 * Check that magnetic field sensor data coming
	 */
	private boolean hasMagnetometerValues = false;
	private float[] rotationMatrix = new float[9];
	private float[] orientationValues = new float[3];
	private float needleRotation = 0.0f;

	private float lastHeading = 0.0f;
	private float bearing = 0.0f;
	private String[] directionNames;

	private String[] batTrachNames;

	private int sex = 0;
	private int birthYear = 0;
	private int trigramIndex = 0;
	private int batTrachIndex = 0;

	// {{ sensor
	SensorManager sensorManager;
	Sensor accelerometer;
	Sensor magnetometer;
	// }}

	LocationManager locationManager;

	private Location lastLocation;
	private GeomagneticField geomagneticField;

	/**
	 * Indexed by trigramIndex, which runs 0 to 8; slot 9 is never filled.
	 */
	private void loadTrigramImages() {
		maleCompassImages[0] = R.drawable.kham;
		maleCompassImages[1] = R.drawable.ly;
		maleCompassImages[2] = R.drawable.caan;
		maleCompassImages[3] = R.drawable.doai;
		maleCompassImages[4] = R.drawable.can;
		maleCompassImages[5] = R.drawable.khon;
		maleCompassImages[6] = R.drawable.ton;
		maleCompassImages[7] = R.drawable.chan;
		maleCompassImages[8] = R.drawable.khon;

		femaleCompassImages[0] = R.drawable.caan;
		femaleCompassImages[1] = R.drawable.can;
		femaleCompassImages[2] = R.drawable.doai;
		femaleCompassImages[3] = R.drawable.caan;
		femaleCompassImages[4] = R.drawable.ly;
		femaleCompassImages[5] = R.drawable.kham;
		femaleCompassImages[6] = R.drawable.khon;
		femaleCompassImages[7] = R.drawable.chan;
		femaleCompassImages[8] = R.drawable.ton;
	}

	/** Center point X */
	int centerX;
	/** Center point Y */
	int centerY;
	/** Rotation radius */
	int compassRadius;
	/** Last X position of center point */
	float lastTranslateX;
	/** Last Y position of center point */
	float lastTranslateY;

	/**
	 * onSensorChanged passes pitch first and roll second, so the horizontal offset follows roll
	 * and the vertical offset follows pitch.
	 */
	final void animateCenterPoint(float pitch, float roll) {
		// Compute new real offset distance
		float newDx = this.computeOffset(roll);
		float newDy = this.computeOffset(pitch);

		// Move center point
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, this.lastTranslateX, Animation.ABSOLUTE,
				this.centerX + newDx, Animation.ABSOLUTE, this.lastTranslateY,
				Animation.ABSOLUTE, this.centerY + newDy);
		// Update last position
		this.lastTranslateX = centerX + newDx;
		this.lastTranslateY = centerY + newDy;
		translateAnimation.setDuration(210);

		// Each animation starts where the previous one ended. Fill-after keeps the point there,
		// because the view itself never moves.
		translateAnimation.setFillAfter(true);
		this.centerPointImage.startAnimation(translateAnimation);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

		// A saved state takes priority over the launching intent's extras; both default to 0.
		if (savedInstanceState != null) {
			// restore last setting if exists
			this.sex = savedInstanceState.getInt(KEY_SEX);
			this.birthYear = savedInstanceState.getInt(KEY_BIRTH_YEAR);
		} else {
			Intent currentIntent = this.getIntent();
			this.sex = currentIntent.getIntExtra(
					MainActivity.EXT_SEX, 0);
			this.birthYear = currentIntent.getIntExtra(
					MainActivity.EXT_BIRTH_YEAR, 0);
		}

		this.directionNames = getResources().getStringArray(
				R.array.directions_array);
		this.batTrachNames = getResources().getStringArray(
				R.array.bat_trach_array);

		// {{ bind UI values
		this.balanceLayout = (RelativeLayout) this
				.findViewById(R.id.balanceLayout);
		this.compassImage = (ImageView) this.findViewById(R.id.imageViewCompass);
		this.centerGridImage = (ImageView) this
				.findViewById(R.id.imageViewCenterGrid);
		this.centerPointImage = (ImageView) this
				.findViewById(R.id.imageViewCenterPoint);
		this.birthYearTextView = (TextView) this
				.findViewById(R.id.birthYearTextView);
		this.sexTextView = (TextView) this.findViewById(R.id.sexTextView);
		this.headingTextView = (TextView) this
				.findViewById(R.id.headingTextView);
		this.footerTextView = (TextView) this
				.findViewById(R.id.footerTextView);
		// bind UI values }}

		// Initialize sensor
		this.sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.magnetometer = this.sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		this.locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		this.loadAd(R.id.adView);

		// Must run before updateBirthYearDisplay, which reads these image arrays and the bound
		// views.
		this.loadTrigramImages();
		this.updateBirthYearDisplay();

		// [Analytics] tracker
		Tracker compassTracker = ((GCApplication) this.getApplication())
				.getTracker();
		compassTracker.setScreenName("CompassScreen");
		// Send a screen view.

		compassTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		this.directionNames = null;
		super.onDestroy();
	}

	/**
	 * Called when there is new location
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.updateLocation(location);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Start detail activity
		if (id == R.id.action_detail) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra(MainActivity.EXT_BAT_TRACH_INDEX, batTrachIndex);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Removes the listeners registered by CompassStartTask; onResume posts a new task to
		// register them again.
		this.sensorManager.unregisterListener(this, accelerometer);
		this.sensorManager.unregisterListener(this, magnetometer);
		this.locationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Ignore
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Ignore
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Delayed 100 ms because the task reads view widths and positions, which are 0 until the
		// views have been laid out.
		new Handler().postDelayed(new CompassStartTask(this), _DELAY_200MS / 2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Restored in onCreate, so a recreated screen keeps the same trigram.
		outState.putInt(KEY_BIRTH_YEAR, this.birthYear);
		outState.putInt(KEY_SEX, this.sex);
		super.onSaveInstanceState(outState);
	}

	/** Callback for SensorManager */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == this.accelerometer) {
			System.arraycopy(event.values, 0, accelerometerValues, 0,
					event.values.length);
			hasAccelerometerValues = true;
		} else if (event.sensor == this.magnetometer) {
			System.arraycopy(event.values, 0, magnetometerValues, 0,
					event.values.length);
			hasMagnetometerValues = true;
		}

		// if gravity sensor and magnetic field sensor data available
		if (hasAccelerometerValues && hasMagnetometerValues) {
			// Runs only after both sensors have reported at least once. Orientation values are in
			// radians: azimuth, pitch, roll.
			SensorManager.getRotationMatrix(rotationMatrix, null,
					accelerometerValues, magnetometerValues);
			SensorManager.getOrientation(rotationMatrix, orientationValues);

			final float azimuth = orientationValues[0];
			final float pitch = orientationValues[1];
			final float roll = orientationValues[2];

			// azimuth is angle between to myCompass and Geographics Map
			this.updateCompass(azimuth);

			// pitch, roll is angle when device have slope in reference to 3 main
			// axis
			this.animateCenterPoint(pitch, roll);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Ignore
	}

	/**
	 * Get index from direction array
	 */
	private int directionIndex(float direction) {
		// Shifts by half a 45° sector so each sector is centered on its direction: 10° gives 0,
		// and 100° gives 122.5 / 45 = 2. From 337.5° up the result wraps to 0, so indexes stay 0
		// to 7.
		if (direction >= 337.5) {
			direction = 0;
		} else {
			direction += 22.5;
		}
		return (int) (direction / 45);
	}

	/**
	 *Display calculated according to vietnamese rules
	 */
	private void updateBirthYearDisplay() {
		int num = this.birthYear;
		int sum = 0;
		// Digit sum of the year, e.g. 1985 gives 23. 23 % 9 = 5, which is stored as index 4. A
		// remainder of 0 maps to 8, so the index is always 0 to 8.
		for (; num > 0; num /= 10) {
			sum += num % 10;
		}

		// update trigram here
		trigramIndex = sum % 9;
		if (trigramIndex == 0) {
			trigramIndex = 8;
		} else {
			trigramIndex -= 1;
		}

		this.birthYearTextView.setText(String.valueOf(this.birthYear));

		if (sex == SEX_FEMALE) {
			this.compassImage.setImageResource(femaleCompassImages[trigramIndex]);
			this.sexTextView.setText(R.string.female);
		} else {
			this.compassImage.setImageResource(maleCompassImages[trigramIndex]);
			this.sexTextView.setText(R.string.male);
		}
	}

	private String formatHeading(float heading) {
		int index = this.directionIndex(heading);
		return String.format("%s: %d°", directionNames[index], (int) heading);
	}

	private void updateFooter(float heading) {
		int index = this.directionIndex(heading);

		// Get Luc Sat Trach
		int tableRow;
		// Rows 0-8 hold every sex value other than SEX_FEMALE, as the male images do, and rows
		// 9-17 SEX_FEMALE. trigramIndex picks the row within the block.
		if (this.sex != MainActivity.SEX_FEMALE) {
			tableRow = 0;
		} else {
			tableRow = 9;
		}
		tableRow += trigramIndex;
		// + 2 skips the two leading columns of each table row
		batTrachIndex = GeomancyTable.table[tableRow][index + 2];

		// Table values run 0 to 7. Values above 3 count as a bad direction shown in red, otherwise
		// good in blue. The value also indexes batTrachNames and the detail screen's array.
		String verdict = batTrachIndex > 3 ? getString(R.string.huong_xau)
				: getString(R.string.huong_tot);
		this.footerTextView.setText(String.format("%s: %s - %s", verdict,
				directionNames[index], batTrachNames[batTrachIndex]));

		if (batTrachIndex > 3) {
			this.footerTextView.setTextColor(Color.RED);
		} else {
			this.footerTextView.setTextColor(Color.BLUE);
		}
	}

	private final static int _DELAY_200MS = 200;
	/** Accuracy for measurement */
	private final static float _DEGREE_ERROR = 1.0f;

	/**
	 * Update compass needle when compass rotate
	 * @param rotationRads rotation
	 */
	private void updateCompass(float rotationRads) {
		float newDegree = (float) Math.toDegrees(rotationRads);

		// With a location fix, declination converts magnetic to true north, and the result is
		// taken relative to the bearing between the last two fixes. Azimuth 30°, declination 2°
		// and bearing 10° give 22°.
		if (this.lastLocation != null && this.geomagneticField != null) {
			newDegree += geomagneticField.getDeclination();
			newDegree = (bearing - newDegree) * -1;
		}
		newDegree = this.normalizeAngle(newDegree);

		// Redraws only when the heading has moved by at least _DEGREE_ERROR, limiting animation
		// and text updates.
		if (Math.abs(lastHeading - Math.abs(newDegree)) >= _DEGREE_ERROR) {
			// The image turns opposite to the heading. needleRotation keeps the end angle as the
			// next animation's start.
			RotateAnimation rotateAnimation = new RotateAnimation(
					this.needleRotation, -newDegree, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(250);
			rotateAnimation.setFillAfter(true);
			this.compassImage.startAnimation(rotateAnimation);

			this.needleRotation = -newDegree;
			this.lastHeading = newDegree;

			this.headingTextView.setText(this.formatHeading(newDegree));
			this.updateFooter(newDegree);
		}
	}

	private float normalizeAngle(float angle) {
		// Any angle wraps into 0 to 360, e.g. -90 becomes 270 and 582 becomes 222; angles from 0
		// to 180 pass through unchanged.
		if (angle >= 0 && angle <= 180) {
			return angle;
		}
		return (angle % 360.0f + 360.0f) % 360.0f;
	}

	/** Update current location */
	private void updateLocation(Location location) {
		Log.d(getClass().getName(), "Long: " + location.getLongitude()
				+ " - Lat: " + location.getLatitude());
		// Bearing needs two fixes, so it stays 0 until a second location arrives. The field model
		// is rebuilt for each fix at the current time.
		if (lastLocation != null) {
			this.bearing = lastLocation.bearingTo(location);
		}
		this.lastLocation = location;

		geomagneticField = new GeomagneticField(
				(float) location.getLatitude(),
				(float) location.getLongitude(),
				(float) location.getAltitude(),
				System.currentTimeMillis());
	}
}
