/*
 * A GenericRecyclerView with swipe-to-undo rows and an optional empty view. setSwipeUndoController
 * stores a user controller and installs a SwipeUndoTouchListener, which is driven by an internal
 * controller. The internal controller forwards every callback to the user one and adds list-side
 * work: removing the row after a committed swipe, and hiding or confirming the undo view on button
 * clicks. onDataChanged switches between the list and the empty view based on the item count.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerView;
import com.ralvavan.dp.reader.widget.recyclerview.ListItem;

public abstract class UndoRecyclerView<T extends ListItem> extends GenericRecyclerView<T> {

    protected View emptyView;
    protected SwipeUndoControllerInterface userController;
    protected SwipeUndoControllerInterface internalController;
    protected SwipeUndoTouchListener swipeUndoListener;

    protected abstract TextView getTextFromEmptyView();

    private void initSwipeUndo() {
        // Every method here dereferences userController, so setSwipeUndoController must be given a
        // non-null controller.
        internalController = new SwipeUndoControllerInterface() {
            @Override
            public void onDeleteClicked(View view) {
                // hide undo layout
                swipeUndoListener.hideUndoView(view);
                // Propagate user callback
                userController.onDeleteClicked(view);
            }

            // The user callback runs before removeItemView, while the row is still in the adapter.
            @Override
            public void onSwipedRight(RecyclerView recyclerView, View view) {
                userController.onSwipedRight(recyclerView, view);
                removeItemView(view);
            }

            @Override
            public void onSwipedLeft(RecyclerView recyclerView, View view) {
                userController.onSwipedLeft(recyclerView, view);
                removeItemView(view);
            }

            // confirmUndoView commits the swipe, which calls back into onSwipedLeft or
            // onSwipedRight here and removes the row, all before the user's onUndoClicked runs.
            @Override
            public void onUndoClicked(View view) {
                // confirm the swipe of the item
                swipeUndoListener.confirmUndoView(view);
                //Propagate user callback
                userController.onUndoClicked(view);
            }

            @Override
            public void onItemDismissed(View view) {
                userController.onItemDismissed(view);
            }

            @Override
            public boolean canSwipeLeft(int position) {
                return userController.canSwipeLeft(position);
            }

            @Override
            public boolean canSwipeRight(int position) {
                return userController.canSwipeRight(position);
            }
        };

        // Attaches to the recyclerView that initViews created during construction.
        swipeUndoListener = new SwipeUndoTouchListener(recyclerView, internalController);
        recyclerView.addOnItemTouchListener(swipeUndoListener);
    }

    @Override
    public void onDataChanged() {
        if (emptyView != null) {
            // Uses the adapter's count after the change: a count of 0 hides the list and shows
            // emptyView, and any positive count does the reverse. Nothing happens until
            // setEmptyView has been called.
            if (adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void setSwipeUndoController(SwipeUndoControllerInterface controller) {
        userController = controller;
        initSwipeUndo();
    }

    public UndoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
