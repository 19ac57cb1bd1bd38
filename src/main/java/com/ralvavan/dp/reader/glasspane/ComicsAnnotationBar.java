/*
 * Shows a bottom bar that steps through the annotations of a BarEntry handed in through
 * onBarState, keeping the entry's current id, its 1-based index and the two arrow buttons of a
 * ComicsAnnotationView in step. The first visible call with an entry activates the bar, remembers
 * the glasspane's desired group and asks for group 12. A later call whose entry has no current id,
 * or still has the id last shown, deactivates the bar and either restores the remembered group or
 * fades the view out. Arrow clicks come back through the listener methods, which move the current
 * id, redraw and report the new id to the entry's type, while a layout change clears the selection
 * and drops the entry.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.reader.stats.AnimRes;
import app.reader.stats.LayoutIds;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar used to display the annotations tools.
 *
 *
 */
public class ComicsAnnotationBar extends Glasspane.GlasspaneBar implements ComicsAnnotationView.AnnotationNavigationListener {

    private ComicsAnnotationView annotationView;

    /** Current bar entry beeing shown. */
    private BarEntry navigator;
    /**
     * Sets the view GONE when it finishes; it is played on deactivation when there is no other
     * group to return to.
     */
    private Animation fadeOutAnimation;
    /**
     * Desired group captured before switching to group 12; -1 means there is nothing to restore.
     */
    private int savedGroupId = -1;
    /**
     * Id last drawn by refreshContent; onBarState treats an entry that still carries this same id
     * as a request to close the bar.
     */
    private String lastAnnotationId;

    /**
     * Main constructor.
     * @param glasspane
     */
    public ComicsAnnotationBar(Glasspane glasspane) {
        super(glasspane, 12, 12, getGroupsIds());
    }

    // Refresh görünüm
    private void refreshContent() {
        // indexOf gives -1 for an id missing from the list, so the index becomes 0, which
        // bindAnnotation leaves undrawn; the third item in the list gets index 3.
        navigator.setIndex(navigator.getItems().indexOf(navigator.getCurrentId()) + 1);
        annotationView.bindAnnotation(navigator);
        // For an enabled entry the button roles are swapped: the first id disables next and the
        // last id disables previous, otherwise the first disables previous and the last disables
        // next. With a single id both buttons end up disabled either way.
        if (navigator.isFirstId(navigator.getCurrentId())) {
            if (navigator.isEnabled()) {
                annotationView.setNextEnabled(false);
            } else {
                annotationView.setPreviousEnabled(false);
            }
        } else {
            if (navigator.isEnabled()) {
                annotationView.setNextEnabled(true);
            } else {
                annotationView.setPreviousEnabled(true);
            }
        }

        if (navigator.isLastId(navigator.getCurrentId())) {
            if (navigator.isEnabled()) {
                annotationView.setPreviousEnabled(false);
            } else {
                annotationView.setNextEnabled(false);
            }
        } else {
            if (navigator.isEnabled()) {
                annotationView.setPreviousEnabled(true);
            } else {
                annotationView.setNextEnabled(true);
            }
        }
        lastAnnotationId = navigator.getCurrentId();
    }

    @Override
    public View createView(Context context, String configurationData,
            AVEDocument document, List<DocumentInfo> documentInfos, ReaderView readerView) {

        annotationView = (ComicsAnnotationView) LayoutInflater.
                from(context).
                inflate(LayoutIds.annotation_bar, readerView, false);
        annotationView.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, BarContainer.BarLayoutParams.Position.BOTTOM));
        annotationView.addListener(this);

        fadeOutAnimation = AnimationUtils.loadAnimation(context, AnimRes.hide_bar);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                annotationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts inactive so the first visible onBarState with an entry takes the activation
        // branch.
        this.activated = false;
        return annotationView;
    }

    @Override
    public void onLayoutChanged(int indexArticle, int indexPage, int indexSpread) {
        super.onLayoutChanged(indexArticle, indexPage, indexSpread);
        refresh();
    }

    @Override
    public void onBarState(boolean visible, boolean animate, Object parameters) {
        super.onBarState(visible, animate, parameters);
        if (parameters != null) {
            // The entry is replaced on every call that carries parameters, before the branches
            // below read it; a call with null parameters leaves this bar's own state untouched.
            navigator = ((BarEntry) parameters);

            if (activated == false && visible) {
                lastAnnotationId = null;
                activated = true;
                // The current group is saved only when it is not already 12, so a repeated
                // activation cannot overwrite the group to return to.
                if ( this.getGlasspane().getDesiredGroupID() != 12) {
                    savedGroupId = this.getGlasspane().getDesiredGroupID();
                }
                this.getGlasspane().setDesiredGroup(12);
                refreshContent();
            } else if (activated && (navigator.getCurrentId() == null || (lastAnnotationId != null && lastAnnotationId.equals(navigator.getCurrentId())))) {
                activated = false;
                // The saved group is restored only when one was saved and it differs from the
                // current group; otherwise the view fades out where it is.
                if (savedGroupId != getGlasspane().getCurrentGroup() && savedGroupId != -1 ) {
                    this.getGlasspane().setDesiredGroup(savedGroupId);
                } else {
                    annotationView.startAnimation(fadeOutAnimation);
                }
                lastAnnotationId = null;
                savedGroupId = -1;
                navigator = null;
            } else if (visible) {
                refreshContent();
            }
        }
    }

    @Override
    public void moveToPrevious() {
        String selectedId = null;
        // For an enabled entry the previous button walks forward through getNextId, and only when
        // the entry has a type; this matches the swapped button states set in refreshContent.
        if (navigator.isEnabled() && !navigator.isLastId(navigator.getCurrentId())) {
            if (navigator.getType() != null) {
                selectedId = navigator.getNextId();
            }
        } else if (navigator.isEnabled() == false && !navigator.isFirstId(navigator.getCurrentId())) {
            selectedId = navigator.getPreviousId();
        }

        // At either end of the list nothing changes and the type is not notified.
        if (selectedId != null) {
            navigator.setCurrentId(selectedId);
            refreshContent();
            navigator.getType().onAnnotationSelected(selectedId);
        }
    }

    @Override
    public void moveToNext() {
        // Mirror of moveToPrevious: an enabled entry steps back through getPreviousId, any other
        // entry steps forward through getNextId.
        String selectedId = null;
        if (navigator.isEnabled() && !navigator.isFirstId(navigator.getCurrentId())) {
            if (navigator.getType() != null) {
                selectedId = navigator.getPreviousId();
            }
        } else if (navigator.isEnabled() == false && !navigator.isLastId(navigator.getCurrentId())) {
            selectedId = navigator.getNextId();
        }

        if (selectedId != null) {
            navigator.setCurrentId(selectedId);
            refreshContent();
            navigator.getType().onAnnotationSelected(selectedId);
        }
    }

    @Override
    public void release() {
        super.release();
        if (annotationView != null) {
            annotationView.removeListener(this);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (navigator != null) {
            // Clearing the id and reporting null to the type deselects the annotation; the bar
            // then waits for a new entry from onBarState.
            navigator.setCurrentId(null);
            activated = false;
            lastAnnotationId = null;
            savedGroupId = -1;
            if (navigator.getType() != null) {
                navigator.getType().onAnnotationSelected(null);
            }
            navigator = null;
        }
    }

    @Override
    public View getView2() {
        return annotationView;
    }

    @Override
    public void onGroupShown(boolean visible) {

    }

    @Override
    public void onPanelShownChanged(boolean previousShownState) {

    }

    @Override
    public void onPanelHiddenChanged(boolean previousHiddenState) {

    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme newThemeInfo) {

    }

    private static List<Integer> getGroupsIds() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(0);
        ids.add(10);
        ids.add(11);
        ids.add(20);
        return ids;
    }
}
