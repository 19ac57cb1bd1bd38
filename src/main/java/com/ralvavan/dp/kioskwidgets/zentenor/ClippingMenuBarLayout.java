/*
 * A horizontal or vertical bar of child views that keeps a string key for each child in a list
 * parallel to the children. The overridden add and remove methods update that list at the same
 * index as the child, so keys and children stay aligned. A key comes from the child's tag or is
 * made from the index and view id.
 */
package com.ralvavan.dp.kioskwidgets.zentenor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.widgets.R;

import java.util.ArrayList;
import java.util.List;

public class ClippingMenuBarLayout extends LinearLayout {

    public static final int tagKey = R.id.afau_clipping_menubar_element_tag;

    public interface OnShareButtonListener
    {
    }

    /**
     * Index i holds the key of child i; every add and remove below must change both together.
     */
    List <String> childKeys = new ArrayList<String>();
    public OnShareButtonListener shareButtonsListener;

    protected ClippingMenuBarLayout()
    {
        super(null);
    }

    @Override
    public void addView(View view, int index,
                        android.view.ViewGroup.LayoutParams params)
    {
        Object tag = view.getTag(tagKey);
        if (tag != null)
        {
            // The tag must be a String, or this cast fails.
            addViewWithKey(view, index, params, (String)tag);
        }
        else
        {
            addViewWithKey(view, index, params, null);
        }
    }

    public void addViewWithKey(View view, int index,
                        android.view.ViewGroup.LayoutParams params, String key)
    {
        super.addView(view, index, params);
        // A negative index means append, so the key goes at the end. Without a key, index and id
        // are joined as text: index 2 and id 7 give "27", index -1 and id 5 give "-15".
        childKeys.add(index < 0 ? childKeys.size() : index, key != null? key : ""+index+view.getId());
    }

    @Override
    public void removeViewAt(int index)
    {
        super.removeViewAt(index);
        childKeys.remove(index);
    }

    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
        childKeys.clear();
    }

    @Override
    public void removeView(View view)
    {
        // Looked up before the parent removes the view, since afterwards the view is no longer a
        // child and its index is lost.
        int index = indexOfChild(view);
        childKeys.remove(index);
        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count)
    {
        // Each removal shifts the following keys down to the start index
        for (int i = start; i >= 0 && i < (start + count) && i < getChildCount(); i++)
        {
            // Keys go first because the loop limit reads the child count, which must still include
            // the views about to be removed. For start 1, count 2 and 4 children, index 1 is
            // removed twice.
            childKeys.remove(start);
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeAllViewsInLayout()
    {
        super.removeAllViewsInLayout();
        childKeys.clear();
    }

    @Override
    public void removeViewInLayout(View view) {
        int index = indexOfChild(view);
        childKeys.remove(index);
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count)
    {
        // Each removal shifts the following keys down to the start index
        for (int i = start; i >= 0 && i < (start + count) && i < getChildCount(); i++)
        {
            childKeys.remove(start);
        }
        super.removeViewsInLayout(start, count);
    }

    public void setShareButtonsListener(
            OnShareButtonListener shareButtonsListener)
    {
        this.shareButtonsListener = shareButtonsListener;
    }

    public OnShareButtonListener getShareButtonsListener()
    {
        return shareButtonsListener;
    }

}
