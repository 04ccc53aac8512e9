/*
 * Activity that shows the widget chooser fragment in its content frame, with an up arrow that acts
 * like back.
 */
package com.seltevex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.seltevex.weather.jordan.R;

/**
 * Add widget activity: hosts the widget chooser in content_frame.
 */
public class AddWidgetActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addwidgetactivitylayout);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs only on first creation; after a restart the restored fragment stays, instead of
		// being added twice.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WidgetSelectFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
