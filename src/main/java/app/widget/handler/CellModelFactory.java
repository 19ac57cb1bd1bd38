package app.widget.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.content.ItemType;
import app.widget.chain.WidgetHandler;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Last link of the widget tap chain, and the tap handler of list widgets: a web or video widget
 * opens the address it points at in the app that shows it, as image cells open their url and
 * video links.
 * CellViewFactory builds the chain.
 */
public class CellModelFactory extends WidgetHandler {

    @Override
    protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
        String target = widget.getLabel();
        if (TextUtils.isEmpty(target) || (ItemType.web != widget.getType() && ItemType.video != widget.getType())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (ItemType.video == widget.getType()) {
            intent.setDataAndType(Uri.parse(target), "video/*");
        } else {
            intent.setData(Uri.parse(target));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
