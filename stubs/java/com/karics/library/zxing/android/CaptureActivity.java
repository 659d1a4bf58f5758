// Stand-in for the zxing camera scan screen: an empty activity; the host hands the scan result back (extra "result").
package com.karics.library.zxing.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
