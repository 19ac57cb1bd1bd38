/*
 * Glasspane bar with id 10 that hosts a ComicsView inflated to fill the content area and started
 * opaque, because the detector flag is true. It belongs to groups 0 and 12. setVisible raises
 * event flag 10 on the glasspane. When onBarState arrives with a non-null param, the bar records
 * whether it is activated and sets or resets the glasspane's desired group, and isBarShown reports
 * that flag. The view exists only after createView, so setListener and onGroupShown depend on it
 * having run.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.navigation.ReadingNavigationManager;
import app.reader.stats.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class ComicsDetectorBar extends Glasspane.GlasspaneBar implements ReadingNavigationManager.NavigationBar2 {

    private ComicsView view;

    /**
     * Builds a new list on each call, holding group ids 0 and 12.
     */
    private static List<Integer> createDefaultGroups() {
        List<Integer> defaultGroups = new ArrayList<Integer>();
        defaultGroups.add(0);
        defaultGroups.add(12);
        return defaultGroups;
    }

    @Override
    public View getView2() {
        return this.view;
    }

    @Override
    public View createView(Context ctx, String documentId, AVEDocument doc, List<DocumentInfo> docInfos, ReaderView readerView) {

        // With attachToRoot false, readerView only supplies layout params for inflation; the view
        // is returned rather than added here.
        view = (ComicsView) LayoutInflater.from(ctx).inflate(LayoutIds.comicsView, readerView, false);
        view.init(ctx, doc.isReflowable(), true);
        // In Android layout params, -1 for width and height is MATCH_PARENT; the view is placed in
        // the CONTENT position.
        view.setLayoutParams(new BarContainer.BarLayoutParams(-1, -1, BarContainer.BarLayoutParams.Position.CONTENT));
        return view;
    }

    @Override
    public View getBarView() {
        return view;
    }

    @Override
    public void setItemEnabled(int index, boolean enabled) {
        // Nothing
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {

    }

    @Override
    public void reset() {
        // Nothing
    }

    @Override
    public void onGroupShown(boolean shown) {
        // The shown argument is ignored, so any group change makes the overlay fully visible.
        view.setFadedIn(true);
    }

    @Override
    public void setVisible(boolean visible) {
        // A fresh non-null Object is passed as the param; onBarState changes activation only when
        // its param is non-null.
        getGlasspane().onEventFlags(10, visible, true, new Object());
    }

    @Override
    public void setListener(INavigationBarListener listener) {
        view.setNavigationListener(listener);
    }

    @Override
    public void onLayoutChanged(int orientation, int width, int height) {
        super.onLayoutChanged(orientation, width, height);
        // Any layout change clears activation, so isBarShown returns false until the bar
        // is shown again with a param.
        activated = Boolean.FALSE;
    }

    @Override
    public void onBarState(boolean visible, boolean force, Object param) {
        super.onBarState(visible, force, param);
        // With a null param, activation and the desired group are left as they were.
        if (param != null) {
            if (visible) {
                activated = Boolean.TRUE;
                // Visible with a param marks the bar activated and asks the glasspane to prefer
                // this bar's group; hidden clears both.
                getGlasspane().setDesiredGroup(group);

            } else {
                activated = Boolean.FALSE;
                getGlasspane().resetDesiredGroup();
            }
        }
    }

    @Override
    public boolean isBarShown() {
        // activated is a Boolean that stays null until an onBarState call with a param; null
        // counts as not shown.
        return (activated != null && activated);
    }

    public ComicsDetectorBar(Glasspane glasspane) {
        // The value 10 is passed twice to the superclass constructor together with groups 0 and
        // 12; it matches the event flag used in setVisible.
        super(glasspane, 10, 10, createDefaultGroups());
    }
}
