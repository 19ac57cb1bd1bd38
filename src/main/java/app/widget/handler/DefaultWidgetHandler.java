package app.widget.handler;

import android.content.Context;
import android.content.Intent;

import app.content.ItemType;
import app.cyneza.CyneZaManager;
import app.widget.chain.WidgetHandler;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * First link of the widget tap chain: a widget pointing at an issue, a title or a category opens
 * that item's detail screen, as featured items do (the intent factory's detail intent with the
 * item class and the id the widget points at). Other widgets go on down the chain.
 * CellViewFactory builds the chain.
 */
public class DefaultWidgetHandler extends WidgetHandler {

    @Override
    protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
        Class<?> itemClass;
        if (ItemType.ISSUE == widget.getType()) {
            itemClass = Issue.class;
        } else if (ItemType.TITLE == widget.getType()) {
            itemClass = Title.class;
        } else if (ItemType.CATEGORY == widget.getType()) {
            itemClass = Category.class;
        } else {
            return false;
        }
        Intent intent = CyneZaManager.getInstance().getIntentFactory().getSettingsIntent(context);
        intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        intent.putExtra("EXTRA_ITEM_ID", widget.getLabel());
        context.startActivity(intent);
        return true;
    }
}
