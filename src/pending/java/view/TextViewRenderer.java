package view;

import android.view.View;
import android.widget.TextView;

public class TextViewRenderer extends tree.TreeNode.NodeViewHolder<Object> {
    protected TextViewRenderer() {
        super(null);
    }

    @Override
    public void toggle(boolean active) {
    }

    @Override
    public View createNodeView(tree.TreeNode node, Object value) {
        TextView textView = new TextView(this.context);
        // String.valueOf renders a null value as "null" rather than throwing.
        textView.setText(String.valueOf(value));
        return textView;
    }
}
