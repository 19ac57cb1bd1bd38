/*
 * Glasspane bar with id 11 that hosts a ComicsView filling the content area. The view starts
 * transparent, because the detector flag is false, and is faded in or out as glasspane groups
 * change. The bar belongs to groups 0 and 12 and raises event flag 11 from setVisible. It tracks
 * activation the same way as the detector bar: onBarState with a non-null param sets activated and
 * sets or resets the desired group. Item indexes 3 and 4 are routed to the view's previous and
 * next enable flags.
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

public class ComicsNavigationBar extends Glasspane.GlasspaneBar implements ReadingNavigationManager.NavigationBar2 {

    private ComicsView view;

    private static List<Integer> createDefaultGroups() {
        // Builds a new list on every call, holding group ids 0 and 12.
        List<Integer> defaultGroups = new ArrayList<>();
        defaultGroups.add(0);
        defaultGroups.add(12);
        return defaultGroups;
    }

    @Override
    public View getView2() {
        return this.view;
    }

    @Override
    public View createView(Context ctx, String document, AVEDocument doc, List<DocumentInfo> infos, ReaderView readerView) {

        view = (ComicsView) LayoutInflater.from(ctx).inflate(LayoutIds.comicsView, readerView, false);
        // A false detector flag starts the view at alpha 0, hidden until onGroupShown makes it
        // visible.
        view.init(ctx, doc.isReflowable(), false);
        view.setLayoutParams(new BarContainer.BarLayoutParams(-1, -1, BarContainer.BarLayoutParams.Position.CONTENT));
        return view;
    }

    @Override
    public View getBarView() {
        return view;
    }

    @Override
    public void onPanelShownChanged(boolean any) {
        // nothing
    }

    @Override
    public void onGroupShown(boolean shown) {
        // The view is hidden when a group is being shown or when the glasspane's current group is
        // 12; it becomes visible only when neither holds. For example, shown false with current
        // group 0 gives alpha 1, while shown false with group 12 gives alpha 0.
        if (shown || getGlasspane().getCurrentGroup() == 12) {
            view.setFadedIn(false);
        } else {
            view.setFadedIn(true);
        }
    }

    @Override
    public void onPanelHiddenChanged(boolean any) {
        // Nothing
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // Nothing
    }

    @Override
    public void reset() {
        // Nothing
    }

    @Override
    public void setVisible(boolean visible) {
        // The non-null Object param is what onBarState checks before it changes activation.
        getGlasspane().onEventFlags(11, visible, true, new Object());
    }

    @Override
    public void setListener(INavigationBarListener listener) {
        view.setNavigationListener(listener);
    }

    @Override
    public void onBarState(boolean visible, boolean force, Object param) {
        super.onBarState(visible, force, param);
        // Only changes that carry a param touch activation and the desired group; a null param
        // leaves both unchanged.
        if (param != null) {
            if (visible) {
                activated = Boolean.TRUE;
                getGlasspane().setDesiredGroup(group);

            } else {
                activated = Boolean.FALSE;
                getGlasspane().resetDesiredGroup();
            }
        }
    }

    @Override
    public boolean isBarShown() {
        // A null activated value, meaning no onBarState call with a param has happened yet, counts
        // as not shown.
        return (activated != null && activated);
    }

    @Override
    public void setItemEnabled(int index, boolean enabled) {
        // Index 3 maps to previous and index 4 to next; any other index matches no case and is
        // ignored.
        switch (index) {
            case 3:
                view.setEnabledPrevious(enabled);
                break;
            case 4:
                view.setEnabledNext(enabled);
                break;
        }
    }

    public ComicsNavigationBar(Glasspane glasspane) {
        // The value 11 is passed twice to the superclass constructor together with groups 0 and
        // 12; it matches the event flag used in setVisible.
        super(glasspane, 11, 11, createDefaultGroups());
    }
}
