/*
 * Base for kiosk activities: an AppCompatActivity that must also implement ErrorListener.
 */
package app.kiosk4;

import androidx.appcompat.app.AppCompatActivity;

import error.ErrorListener;

public abstract class BaseKioskActivity extends AppCompatActivity implements ErrorListener {}
