/*
 * Exercises the compass screen through Robolectric shadows: sensor readings go straight to the
 * registered listeners and location fixes are simulated. The tests then read back the heading
 * text, the footer verdict and its colour, the compass face drawable and the centre point's
 * offset. start builds a fresh activity from MainActivity.createIntent and idles the looper, so
 * every test calls it before sending readings; a second call replaces the activity under test.
 * Other tests cover listeners across pause, recreation, Up and detail navigation, ad banners and
 * analytics hits.
 */
package com.solraria.geomancycompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** The compass screen, and the detail screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * These are registered in addSensors before any activity exists, so the activity finds both
     * when it resumes and listens to them.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ActivityController<MainActivity> controller;
    private MainActivity compass;

    @Before
    public void addSensors() {
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    private void start(int birthYear, int sex) {
        // setup() runs create through resume, so the sensor and location listeners are already
        // registered when start returns.
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, birthYear, sex)).setup();
        compass = controller.get();
        idle();
    }

    private void idle() {
        // This advances the paused main looper's clock by 150 ms and runs whatever falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private void sense(Sensor sensor, double x, double y, double z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {(float) x, (float) y, (float) z}).setTimestamp(1).build());
    }

    /** Lays the phone flat with its top at the given magnetic azimuth. */
    private void face(double degrees) {
        // Gravity lies straight along z, so the device reads flat and only the magnetic vector's
        // direction decides the azimuth.
        sense(accelerometer, 0, 0, 9.8);
        double radians = Math.toRadians(degrees);
        // The horizontal part keeps length 20 and turns with the angle: 0° gives (0, 20), the
        // field along the top edge, and 90° gives (-20, 0); the -40 adds a downward dip.
        sense(magnetometer, -20 * Math.sin(radians), 20 * Math.cos(radians), -40);
    }

    private TextView view(int id) {
        return (TextView) compass.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private int compassFace() {
        return shadowOf(((ImageView) compass.findViewById(R.id.imageViewCompass)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsYearSexAndTheTrigramFace() {
        start(1990, MainActivity.SEX_MALE);
        assertEquals("1990", text(R.id.birthYearTextView));
        assertEquals("Male", text(R.id.sexTextView));
        // The digits of 1990 sum to 19, which picks the trigram; the male and female rows give
        // different faces for the same year.
        assertEquals(R.drawable.kham, compassFace());

        start(1990, MainActivity.SEX_FEMALE);
        assertEquals("Female", text(R.id.sexTextView));
        assertEquals(R.drawable.caan, compassFace());
    }

    @Test
    public void trigramFromDigitSumAndTableRowFromSex() {
        // 1 + 9 + 8 + 0 = 18, a remainder of 0: the last entry.
        start(1980, MainActivity.SEX_MALE);
        assertEquals(R.drawable.khon, compassFace());
        start(1980, MainActivity.SEX_FEMALE);
        assertEquals(R.drawable.ton, compassFace());

        // The same northern heading is good for one sex and bad for the other, so the verdict
        // comes from the sex's row.
        start(1990, MainActivity.SEX_MALE);
        face(10);
        assertEquals("Good direction: N - Phục Vị", text(R.id.footerTextView));
        start(1990, MainActivity.SEX_FEMALE);
        face(10);
        assertEquals("Bad direction: N - Ngũ Quỷ", text(R.id.footerTextView));
    }

    @Test
    public void sensorsTurnTheCompassAndSetHeadingAndFooter() {
        start(1990, MainActivity.SEX_FEMALE);
        // The expected texts drop the fraction: 90.5° reads 90, and -134.5°, which is 225.5°,
        // reads 225.
        face(90.5);
        assertEquals("E: 90°", text(R.id.headingTextView));
        assertEquals("Bad direction: E - Lục Sát", text(R.id.footerTextView));
        // A bad verdict paints the footer red; the good one below paints it blue.
        assertEquals(Color.RED, view(R.id.footerTextView).getCurrentTextColor());
        assertNotNull(compass.findViewById(R.id.imageViewCompass).getAnimation());

        face(-134.5);
        assertEquals("SW: 225°", text(R.id.headingTextView));
        assertEquals("Good direction: SW - Sinh Khí", text(R.id.footerTextView));
        assertEquals(Color.BLUE, view(R.id.footerTextView).getCurrentTextColor());
    }

    @Test
    public void sectorsAreCentredOnTheirDirectionsAndSmallTurnsRedrawNothing() {
        start(1990, MainActivity.SEX_FEMALE);
        face(0);
        // The horizontal length is still 20, since 8.135² + 18.27² ≈ 400, but the vector is tipped
        // toward +x, which turns the heading about 24° west of north into the NW sector.
        sense(magnetometer, 8.135, 18.27, -40);
        assertEquals("NW: 335°", text(R.id.headingTextView));
        assertEquals("Good direction: NW - Thiên Y", text(R.id.footerTextView));

        String[] expected = {"NW", "N", "N", "NE"};
        // Each pair straddles a sector edge: 337.2 and 338.5 sit either side of 337.5°, and 22 and
        // 23.5 either side of 22.5°, so north spans the 45° centred on 0°.
        double[] headings = {337.2, 338.5, 22, 23.5};
        for (int i = 0; i < headings.length; i++) {
            face(headings[i]);
            assertTrue(headings[i] + "", text(R.id.headingTextView).startsWith(expected[i] + ":"));
        }

        face(100.2);
        // A 0.8° change from 100.2° leaves the text at 100, while the 1.1° change to 101.3° below
        // redraws it.
        face(101);
        assertEquals("E: 100°", text(R.id.headingTextView));
        face(101.3);
        assertEquals("E: 101°", text(R.id.headingTextView));
    }

    @Test
    public void centerPointFollowsTheTiltUpToTheGridEdge() {
        start(1990, MainActivity.SEX_MALE);
        int grid = compass.findViewById(R.id.imageViewCenterGrid).getWidth();
        int point = compass.findViewById(R.id.imageViewCenterPoint).getWidth();
        // The radius is how far the point's centre may move before its edge meets the grid's edge:
        // half the grid width less the point width.
        assertEquals((grid - point) / 2, compass.compassRadius);
        // An offset equal to the radius centres the point in the grid, and the last translation
        // starts there.
        assertEquals(compass.compassRadius, compass.centerX);
        assertEquals(compass.centerX, compass.lastTranslateX, 0.01);

        face(0);
        // Rolled 60°: the point travels half the radius; rolled past 90°, to the grid's edge.
        sense(accelerometer, -9.8 * Math.sin(Math.PI / 3), 0, 9.8 * Math.cos(Math.PI / 3));
        assertEquals(compass.centerX + compass.compassRadius / 2f, compass.lastTranslateX, 0.01);
        // Rolling about the long axis leaves gravity's y at zero, so the point moves only
        // sideways.
        assertEquals(compass.centerY, compass.lastTranslateY, 0.01);
        assertTrue(compass.findViewById(R.id.imageViewCenterPoint).getAnimation() instanceof TranslateAnimation);
        sense(accelerometer, -9.8 * Math.sin(2 * Math.PI / 3), 0, 9.8 * Math.cos(2 * Math.PI / 3));
        assertEquals(compass.centerX + compass.compassRadius, compass.lastTranslateX, 0.01);
    }

    @Test
    public void locationFixesCorrectTheHeadingByDeclinationAndBearing() {
        start(1990, MainActivity.SEX_FEMALE);
        // The two fixes share latitude 21 and differ only in longitude, the second 0.1° smaller,
        // so the second lies due west of the first.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 105.8));
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 105.7));
        // This runs the queued location callbacks before the sensor readings arrive, so the
        // correction applies to them.
        idle();
        sense(accelerometer, 0, 0, 9.8);
        sense(magnetometer, -20, -20, -40);
        // Azimuth 135° plus the declination there, less the bearing of about -90° (walking west).
        assertEquals("SW: 222°", text(R.id.headingTextView));
        assertEquals("Good direction: SW - Sinh Khí", text(R.id.footerTextView));
    }

    private static Location fix(String provider, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(21.0);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void listenersRegisterAfterResumeAndGoOnPause() {
        start(1990, MainActivity.SEX_MALE);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(compass));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(compass));
        assertTrue(sensors.hasListener(compass, accelerometer));
        assertTrue(sensors.hasListener(compass, magnetometer));
        // Pausing must drop every sensor and location registration, not only the ones for these
        // two providers.
        controller.pause();
        assertFalse(sensors.hasListener(compass));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void yearAndSexSurviveRecreation() {
        start(1990, MainActivity.SEX_FEMALE);
        // recreate builds a new instance, so compass is fetched again before its views are read.
        controller.recreate();
        compass = controller.get();
        assertEquals("1990", text(R.id.birthYearTextView));
        assertEquals("Female", text(R.id.sexTextView));
    }

    @Test
    public void upArrowLeadsToTheInfoScreen() {
        start(1990, MainActivity.SEX_MALE);
        assertTrue((compass.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // AppCompat handles Up only when the manifest names a parent; Robolectric does not navigate.
        assertTrue(shadowOf(compass).clickMenuItem(android.R.id.home));
        assertEquals(InfoActivity.class.getName(), compass.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void detailItemOpensTheCurrentDirectionsEntry() {
        start(1990, MainActivity.SEX_FEMALE);
        face(90.5);
        // At 90.5° the phone faces east, the Lục Sát sector for a 1990 female, which the detail
        // item sends as index 6.
        assertTrue(shadowOf(compass).clickMenuItem(R.id.action_detail));
        Intent intent = shadowOf(compass).getNextStartedActivity();
        assertEquals(6, intent.getIntExtra(MainActivity.EXT_BAT_TRACH_INDEX, -1));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        String entry = app.getResources().getStringArray(R.array.bat_trach_detail_array)[6];
        String shown = ((TextView) detail.findViewById(R.id.detail_text_view)).getText().toString();
        // The array entry is HTML, and its plain-text form is what the TextView shows.
        assertEquals(Html.fromHtml(entry).toString(), shown);
        assertTrue(shown.startsWith("Lục Sát"));
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
        // A fresh instance is needed because the first one is already finishing.
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void bothScreensShowTheirAdBanner() {
        start(1990, MainActivity.SEX_MALE);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // AdView.loadAd shows this text only when the request names a test device, so both screens
        // must add one.
        assertEquals("Test ad", text(R.id.adView));
        assertEquals("Test ad", ((TextView) info.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void eachScreenSendsItsScreenViewThroughTheOneTracker() {
        // The info screen is built first, so its hit is log entry 0 and the compass screen's hit
        // is entry 1.
        Robolectric.buildActivity(InfoActivity.class).setup();
        start(1990, MainActivity.SEX_MALE);
        GCApplication application = (GCApplication) compass.getApplication();
        assertSame(application.getTracker(), application.getTracker());
        // Tracker.send logs the tracking id, screen name and hit type under the Analytics tag,
        // where ShadowLog captures them.
        assertEquals("tid=UA-00000000-0 cd=InfoScreen t=screenview", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertEquals("tid=UA-00000000-0 cd=CompassScreen t=screenview", ShadowLog.getLogsForTag("Analytics").get(1).msg);
    }
}
