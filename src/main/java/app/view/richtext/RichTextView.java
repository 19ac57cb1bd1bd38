package app.view.richtext;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.content.LayoutType;
import app.widget.view.AbsWidgetView;

import com.ralvavan.stitch.presentation.entity.WidgetRichText;

/**
 * Stitch widget of the rich-text layout: shows the widget's HTML text, its links tappable.
 * CellViewFactory creates it for LayoutType.RichText.
 */
public class RichTextView extends AbsWidgetView<WidgetRichText> {

    protected final TextView textView;

    public RichTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateModel(WidgetRichText model) {
        super.updateModel(model);
        String text = model != null ? model.getText() : null;
        textView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
    }

    @Override
    protected void applyModelHeight() {
        // The text sets the height; a fixed widget height would cut it.
        setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getType() {
        return LayoutType.RichText.getType();
    }

    @Override
    public boolean consumesTouch() {
        return false;
    }

    @Override
    public void onParentScrolled(int parentHeight, int dx, int dy) {
    }
}
