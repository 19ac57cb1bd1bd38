/*
 * Tests that LanguageAdapter shows one row per locale, labelled with that locale's name in the
 * device language with a capital first letter. The French qualifier makes French the device
 * language, so German at position 1 must read "Allemand".
 */
package app.widget3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.valvilio.magazine.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageAdapterTest {

    @Test
    @Config(qualifiers = "fr")
    public void rowsNameEachLocaleInTheDeviceLanguageWithACapital() {
        Context context = RuntimeEnvironment.getApplication();
        LanguageAdapter adapter = new LanguageAdapter(context);
        adapter.setLocales(Arrays.asList(Locale.FRENCH, Locale.GERMAN));

        assertEquals(2, adapter.getCount());
        // With a null convertView the adapter creates a new row, and the label is found inside it
        // by id.
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(context));
        TextView label = (TextView) row.findViewById(R.id.language_label);
        assertEquals("Allemand", label.getText().toString());
    }
}
