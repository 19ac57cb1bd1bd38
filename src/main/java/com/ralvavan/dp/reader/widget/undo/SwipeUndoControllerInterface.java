/*
 * Callbacks used by the swipe-undo widgets: per-position checks for allowed swipe directions,
 * notice of a committed left or right swipe, and undo and delete button clicks.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeUndoControllerInterface {

    boolean canSwipeLeft(int position);

    boolean canSwipeRight(int position);

    void onSwipedRight(RecyclerView recyclerView, View view);

    void onSwipedLeft(RecyclerView recyclerView, View view);

    void onUndoClicked(View view);

    void onDeleteClicked(View view);

    void onItemDismissed(View view);
}
