package app.widget.handler;

import android.content.Context;
import android.content.Intent;

import app.content.ItemType;
import app.cyneza.CyneZaManager;
import app.widget.chain.WidgetHandler;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Link of the widget tap chain for widgets pointing at another stitch: opens the store's stitch
 * screen (the intent factory's home intent) on the stitch key the widget points at.
 * CellViewFactory builds the chain.
 */
public class ListLayoutHelper extends WidgetHandler {

    @Override
    protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
        if (ItemType.stitchView != widget.getType()) {
            return false;
        }
        Intent intent = CyneZaManager.getInstance().getIntentFactory().getHomeIntent(context);
        intent.putExtra("EXTRA_ITEM_CLASS", Stitch.class);
        intent.putExtra("EXTRA_ITEM_ID", widget.getLabel());
        context.startActivity(intent);
        return true;
    }
}
