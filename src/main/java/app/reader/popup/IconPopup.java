/*
 * Arrow popup showing a single image button inside a scroll view. It starts with a default icon
 * that setIconResource can replace.
 */
package app.reader.popup;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.utils.widgets.ArrowPopup;

import app.reader.stats.ResourceIds;

public class IconPopup extends ArrowPopup {

    private ImageView icon;

    protected void initView() {

        ScrollView sv = new ScrollView(getContext());
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // icon is only assigned here, so setIconResource works only after the constructor has run
        // initView.
        icon = new ImageButton(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(ResourceIds.ic_icon_popup_default);

        sv.addView(icon);
        _containerLayout.addView(sv);
    }

    public IconPopup(Context context) {
        super(context);
        initView();
    }

    public void setIconResource(int iconRes) {
        // -1, the no-icon value returned by the menu item resource lookups, leaves the current or
        // default image in place.
        if (iconRes != -1) icon.setImageResource(iconRes);
    }
}
