package app.widget.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.cyneza.CyneZaManager;
import app.lookup.ServiceLookup;
import app.widget.chain.WidgetHandler;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Handles a tap on a grid widget's header: opens the store's detail screen on the widget, as the
 * model class registered for its item type (ServiceLookup). Widgets without an id or of a type
 * with no model class are left to the next handler.
 */
public class GridLayoutHelper extends WidgetHandler {

    @Override
    protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
        Class<?> itemClass = ServiceLookup.lookup(widget.getType());
        if (itemClass == null || TextUtils.isEmpty(widget.getId())) {
            return false;
        }
        Intent intent = CyneZaManager.getInstance().getIntentFactory().getSettingsIntent(context);
        intent.putExtra("EXTRA_ITEM_ID", widget.getId());
        intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        context.startActivity(intent);
        return true;
    }
}
