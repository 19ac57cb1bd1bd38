/*
 * Builds views of one View subtype for a given context, in a default form, a plain form and a form
 * sized by a page count, and keeps a set of WidgetHandler listeners.
 */
package app.widget;

import android.content.Context;
import android.view.View;

import app.widget.chain.WidgetHandler;

public interface WidgetFactory<T extends View> {
    T createDefaultView(Context context);
    T createView(Context context);
    T createIndexedView(Context context, int pageCount);
    void addListener(WidgetHandler handler2);
    void removeListener(WidgetHandler handler2);

}
