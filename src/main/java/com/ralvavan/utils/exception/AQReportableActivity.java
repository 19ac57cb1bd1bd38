package com.ralvavan.utils.exception;

import android.app.Activity;

/**
 * The base of the reader's full-screen activities.
 */
public class AQReportableActivity extends Activity {
}
