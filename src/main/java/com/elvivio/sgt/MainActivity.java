/*
 * Shows a fixed layout and inflates the options menu. Selecting the settings item is consumed with
 * no action, and every other item goes to the superclass.
 */
package com.elvivio.sgt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvitor.lande.lvjia.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar_indeterminate_progress);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the settings item as handled.
		return true;
	}

}
