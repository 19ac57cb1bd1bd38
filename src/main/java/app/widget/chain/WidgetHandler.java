/*
 * Chain of responsibility over widgets: handle passes a widget along the handlers in order until
 * one's handleSelf returns true. The chain is a singly linked list through next, grown at the tail
 * by append and shortened by remove.
 */
package app.widget.chain;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * A handler for StitchWidgetInterface, part of the chain of responsibility.
 */
public abstract class WidgetHandler {
    private WidgetHandler next;

    protected abstract boolean handleSelf(Context context, StitchWidgetInterface widget);

    public boolean handle(Context context, StitchWidgetInterface widget) {
        boolean result = handleSelf(context, widget);

        if (!result && next != null) {
            result = next.handle(context, widget);
        }

        return result;
    }

    public WidgetHandler remove(WidgetHandler widgetHandler) {
        WidgetHandler result = this;
        // remove returns the new head, which is the following handler when this one is removed, so
        // callers must keep the returned value.
        if (widgetHandler == this) {
            result = next;
        }

        if (next == widgetHandler) { //Found
            next = next.next;
        } else { //Go Forward
            if (next != null) {
                next.remove(widgetHandler);
            }
        }

        return result;
    }

    public void append(WidgetHandler widgetHandler) {
        if (next == null) {
            next = widgetHandler;
        } else {
            next.append(widgetHandler);
        }
    }

    public void setNext(WidgetHandler next) {
        this.next = next;
    }
}
