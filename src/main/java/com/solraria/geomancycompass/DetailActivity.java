/*
 * Shows the detail text for the result index passed in by MainActivity. The index picks an HTML
 * string from a resource array. Both back and the action-bar up button close the screen.
 */
package com.solraria.geomancycompass;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

public class DetailActivity extends AppCompatActivity {

    private TextView detailTextView;
    private int batTrachIndex = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailTextView = (TextView) this.findViewById(R.id.detail_text_view);
        // Defaults to 0 when the extra is missing. The index must stay within
        // bat_trach_detail_array, or the array read below fails.
        batTrachIndex = this.getIntent().getIntExtra(MainActivity.EXT_BAT_TRACH_INDEX, 0);

        String[] detailTexts = getResources().getStringArray(R.array.bat_trach_detail_array);
        detailTextView.setText(Html.fromHtml(detailTexts[batTrachIndex]));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Up finishes this activity rather than navigating to a parent, so the previous screen
        // reappears.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
