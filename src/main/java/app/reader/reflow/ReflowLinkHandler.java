/*
 * Declares one abstract hook taking a context, URL and id and returning a boolean.
 */
package app.reader.reflow;

import android.content.Context;

public abstract class ReflowLinkHandler {
    public abstract boolean handle(Context context, String url, String id);
}
