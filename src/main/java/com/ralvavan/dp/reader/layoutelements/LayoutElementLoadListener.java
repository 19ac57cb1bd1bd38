package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import java.util.List;

import actions.GenericAction;

public interface LayoutElementLoadListener<T> {
    /**
     * Called with the loaded results for the given action.
     */
    public void onLoadFinished(GenericAction action, List<T> result);
    
    public void onItemClick2(View view, GenericAction action);
}
