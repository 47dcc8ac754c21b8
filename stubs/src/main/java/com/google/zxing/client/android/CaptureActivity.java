/* Stand-in for the zxing bar-code scanner screen: there is no camera, so it only shows a notice and
 * returns RESULT_CANCELED (on back, as any activity does without a result). */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("扫码不可用（无相机）\nScanner not available");
		setContentView(text);
		// The zxing scanner returns RESULT_OK with the decoded text in SCAN_RESULT; this stub
		// never does.
		setResult(RESULT_CANCELED);
	}
}
