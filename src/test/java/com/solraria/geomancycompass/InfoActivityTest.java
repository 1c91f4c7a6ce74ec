/*
 * Drives the birth-year and sex form under Robolectric: each test fills the year, clicks OK and
 * checks which activity the click started, or null when validation kept the form open.
 */
package com.solraria.geomancycompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * This is read once per test instance, so the age bounds below follow the current calendar
     * year rather than a fixed one.
     */
    private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    private InfoActivity info;
    private EditText year;
    private RadioButton male;
    private RadioButton female;

    @Before
    public void start() {
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        year = (EditText) info.findViewById(R.id.birthYearEditText);
        male = info.maleRadioButton;
        female = info.femaleRadioButton;
    }

    private Intent submit(int birthYear) {
        return submit(String.valueOf(birthYear));
    }

    private Intent submit(String birthYear) {
        year.setText(birthYear);
        // Clearing the error first means any error asserted afterwards was set by this click, not
        // left over from an earlier submission.
        year.setError(null);
        info.findViewById(R.id.okButton).performClick();
        // This takes the queued start intent off the queue, so each submit sees only what its own
        // click started; null means nothing started.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void validYearAndSexOpenTheCompass() {
        male.performClick();
        // Checking female must uncheck male, so the two buttons act as one exclusive group.
        female.performClick();
        assertFalse(male.isChecked());
        male.performClick();
        assertFalse(female.isChecked());

        Intent intent = submit(thisYear - 30);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(thisYear - 30, intent.getIntExtra(MainActivity.EXT_BIRTH_YEAR, 0));
        assertEquals(MainActivity.SEX_MALE, intent.getIntExtra(MainActivity.EXT_SEX, 0));
    }

    @Test
    public void badYearAndNoSexShowBothErrorsAndFocusTheSex() {
        assertNull(submit("19"));
        assertNotNull(year.getError());
        assertNotNull(male.getError());
        assertTrue(male.isFocused());
    }

    @Test
    public void yearMustHaveFourDigitsAndAnAgeFrom15To100() {
        male.performClick();
        // The inputs are empty, three digits, age 14 and age 101, and each is also the assertion
        // message so a failure names it.
        for (String bad : new String[] {"", "199", String.valueOf(thisYear - 14), String.valueOf(thisYear - 101)}) {
            assertNull(bad, submit(bad));
            assertNotNull(bad, year.getError());
        }
        // Ages 15 and 100 are inclusive edges: both reach MainActivity carrying the typed year.
        assertEquals(thisYear - 15, submit(thisYear - 15).getIntExtra(MainActivity.EXT_BIRTH_YEAR, 0));
        assertEquals(thisYear - 100, submit(thisYear - 100).getIntExtra(MainActivity.EXT_BIRTH_YEAR, 0));
        assertNull(year.getError());
    }
}
