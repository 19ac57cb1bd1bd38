package jp.co.valvilio.magazine.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;

import config.CellInfoRecord;
import jp.co.valvilio.magazine.R;

/**
 * The debug screen that the toolbar's debug item opens (Navigator.openDebugOptions): it edits the
 * streaming debug settings of config.CellInfoRecord (debug mode, timeout, delay per request,
 * share of requests that fail on purpose). A field that does not hold a number keeps its value.
 */
public class DebugOptionsActivity extends Activity {

    private EditText timeoutField;
    private EditText delayField;
    private EditText errorRateField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_options);

        CompoundButton debugMode = findViewById(R.id.debug_mode_switch);
        timeoutField = findViewById(R.id.debug_timeout_field);
        delayField = findViewById(R.id.debug_delay_field);
        errorRateField = findViewById(R.id.debug_error_rate_field);

        debugMode.setChecked(CellInfoRecord.DEBUG_MODE);
        timeoutField.setText(String.valueOf(CellInfoRecord.TIMEOUT_MS));
        delayField.setText(String.valueOf(CellInfoRecord.DELAY_MS));
        errorRateField.setText(String.valueOf(CellInfoRecord.ERROR_RATE));

        debugMode.setOnCheckedChangeListener((button, checked) -> CellInfoRecord.DEBUG_MODE = checked);
    }

    @Override
    protected void onPause() {
        super.onPause();
        applyFields();
    }

    void applyFields() {
        try {
            CellInfoRecord.TIMEOUT_MS = Long.parseLong(timeoutField.getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }
        try {
            CellInfoRecord.DELAY_MS = Long.parseLong(delayField.getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }
        try {
            double rate = Double.parseDouble(errorRateField.getText().toString().trim());
            CellInfoRecord.ERROR_RATE = Math.max(0d, Math.min(1d, rate));
        } catch (NumberFormatException ignored) {
        }
    }
}
