/*
 * Renders each tree node as a plain TextView showing String.valueOf of the node's value, so a null
 * value shows "null". Toggling has no visual effect.
 */
package view;

import android.view.View;
import android.widget.TextView;

public class TextViewRenderer extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<Object> {
    protected TextViewRenderer() {
        super(null);
    }

    @Override
    public void toggle(boolean active) {
    }

    @Override
    public View createNodeView(com.unnamed.b.atv.model.TreeNode node, Object value) {
        TextView textView = new TextView(this.context);
        textView.setText(String.valueOf(value));
        return textView;
    }
}
