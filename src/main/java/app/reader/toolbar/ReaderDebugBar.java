/*
 * A reader debug panel that adds nothing to the base DebugPanel beyond its constructor.
 */
package app.reader.toolbar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.DebugBar;

/**
 * Reader debug bar.
 */
public class ReaderDebugBar extends DebugBar.DebugPanel {

    public ReaderDebugBar(Context context) {
        super(context);
    }
}
