/*
 * A row view for swipe-undo lists. It inflates a frame that holds an undo layout, with undo and
 * delete buttons, next to a content frame, and puts the subclass's content view inside the content
 * frame. Button clicks are forwarded to a SwipeUndoControllerInterface. The UNDO_LAYOUT and
 * CONTENT_FRAME ids it inflates are the ones SwipeUndoTouchListener looks up on touch down.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.widget.recyclerview.ItemView;

import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

public abstract class UndoItemView<T> extends ItemView<T> {

    protected FrameLayout rootLayout;

    protected LinearLayout undoLayout;
    protected LinearLayout undoButton;
    protected LinearLayout deleteButton;
    protected ImageView undoIcon;
    protected ImageView deleteIcon;

    protected FrameLayout contentFrame;

    protected SwipeUndoControllerInterface controller;

    /**
     * Base layout for every item: an undo layout holding the buttons,
     * and a content frame holding the view returned by {@link #createContentView()}.
     */
    public UndoItemView(Context context, SwipeUndoControllerInterface controller) {
        // initViews runs from this constructor before controller is assigned, so a subclass
        // createContentView override runs before subclass fields are initialized. The click
        // listeners read controller only when clicked, so they see the assigned value.
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initViews();

        this.controller = controller;
    }

    private void initViews() {

        // Inflated with attachToRoot false so the returned view is the FrameLayout itself; it is
        // then added by hand below.
        rootLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(LayoutIds.SWIPE_UNDO_ITEM_LAYOUT, this, false);

        undoLayout = (LinearLayout) rootLayout.findViewById(ViewIds.UNDO_LAYOUT);
        undoButton = (LinearLayout) rootLayout.findViewById(ViewIds.UNDO_BUTTON);
        deleteButton = (LinearLayout) rootLayout.findViewById(ViewIds.DELETE_BUTTON);

        undoIcon = (ImageView) rootLayout.findViewById(ViewIds.UNDO_ICON);
        deleteIcon = (ImageView) rootLayout.findViewById(ViewIds.DELETE_ICON);

        contentFrame = (FrameLayout) rootLayout.findViewById(ViewIds.CONTENT_FRAME);

        contentFrame.addView(createContentView());

        addView(rootLayout);

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkController()) {
                    // Passes this whole item view; when it is the holder's row view, it matches
                    // the SwipeItem container that hideUndoView and confirmUndoView compare
                    // against.
                    controller.onUndoClicked(UndoItemView.this);
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkController()) {
                    controller.onDeleteClicked(UndoItemView.this);
                }
            }
        });
    }

    /**
     * Throws AssertionError when no controller is set; otherwise returns true.
     */
    protected boolean checkController() {
        if (controller == null) {
            throw new AssertionError("We haven't set any 'AnnotationUndoControllerInterface' to this view");
        }
        return true;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    protected View createContentView() {
        return new LinearLayout(getContext());
    }
}
