/*
 * Spinner that, besides the usual OnItemSelectedListener, calls its own OnEachItemSelectedListener
 * on every programmatic setSelection, whether or not the position changed. Callers register
 * through setOnEachItemSelectedListener, and notifyItemSelected is the single dispatch point,
 * public so it can also be called directly.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Extended Spinner enabling onItemSelected notifications to the selected
 * position in an OnItemSelectedListener.
 */
public class SpinnerView extends Spinner {

    /**
     * Null until set; while null, notifications are dropped.
     */
    private OnEachItemSelectedListener itemSelectedListener;

    /**
     * Runs super first so getSelectedView returns the view for the new position, then looks up the
     * id through getAdapter, so an adapter must be set before this is called.
     */
    @Override
    public void setSelection(int position) {
        // If user is selecting the same index still alert the listener
        super.setSelection(position);
        notifyItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
    }

    public void setOnEachItemSelectedListener(OnEachItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void notifyItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onEachItemSelected(parent, view, position, id);
        }
    }

    protected SpinnerView() {
        super(null);
    }

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnEachItemSelectedListener {

        public void onEachItemSelected(AdapterView<?> parent, View view, int position, long id);

    }

}
