/*
 * Supplies the glasspane's bottom bar for group 11 around a NavigationBar3 view. createView builds
 * the view once and connects the activity's navigation manager as its listener when the manager
 * implements INavigationBarListener. It gives the bar full width and an exact height at the
 * bottom. setItemEnabled maps item IDs onto the bar's info, arrow and search controls. The shown
 * state lives in the glasspane's desired group, which setVisible sets and isBarShown reads.
 * Theming and reset do nothing.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.ReadingNavigationManager;
import app.navbar.NavigationBar3;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.List;

import view.utils.Pixels;

public class NavigationBar extends Glasspane.GlasspaneBar implements ReadingNavigationManager.NavigationBar2 {

    protected NavigationBar3 bar;
    protected AVEDocument document;
    protected INavigationManager navigationManager;
    protected boolean fixedLayout = false;

    public NavigationBar(final Glasspane glasspane) {
        super(glasspane, 11, 11);
    }

    @Override
    public View createView(Context context, String folderPath, AVEDocument document, List<DocumentInfo> list, ReaderView readerView) {
        // Only the first call builds the bar; after that, the document and context passed in are
        // ignored and the existing view is returned.
        if (bar == null) {
            this.fixedLayout = document.isFixedLayout();
            this.document = document;

            // Requires a ReaderActivity context. The manager is assigned before the bar exists
            // because the anonymous subclass's instance initializer reads it to attach the
            // listener.
            navigationManager = ((ReaderActivity) context).getNavigationManager();

            bar = new NavigationBar3(context, document.isFixedLayout()) {

                {
                    if (navigationManager instanceof INavigationBarListener)
                        setBarListener((INavigationBarListener) navigationManager);
                }

                @Override
                protected void onAttachedToWindow() {
                    superclassOnAttachedToWindow();
                }
            };

            // 44 is the fallback height, converted by Pixels.toPixels; a document menu bar
            // replaces it with its own height, converted the same way.
            int iconsHeight = Pixels.toPixels(44);

            if (document.getMenuBar() != null) {
                iconsHeight = Pixels.toPixels(document.getMenuBar().getHeight());
            }

            bar.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , View.MeasureSpec.makeMeasureSpec(iconsHeight, View.MeasureSpec.EXACTLY)
                    , BarContainer.BarLayoutParams.Position.BOTTOM));

        }

        return bar;
    }

    @Override
    public void setItemEnabled(int itemID, boolean enabled) {
        // Calls made before createView has built the bar have no effect.
        if (bar != null) {
            // ID 3 toggles the info control, 4 the left arrow, 10 the right arrow and 11 search;
            // any other ID is ignored.
            switch (itemID) {
                case 3:
                    bar.setInfoEnabled(enabled);
                    break;
                case 4:
                    bar.setLeftArrowState(enabled);
                    break;
                case 10:
                    bar.setRightArrowState(enabled);
                    break;
                case 11:
                    bar.setSearchEnabled(enabled);
                    break;
            }
        }
    }

    @Override
    public void setListener(INavigationBarListener listener) {
        // Without a bar the listener is dropped and only a warning is logged, so it has to be set
        // again after createView.
        if (bar != null)
            bar.setBarListener(listener);
        else
            Log.w("NavigationBar", "Navigation bar not initialized (null)");
    }

    @Override
    public View getView2() {
        return bar;
    }


    @Override
    public View getBarView() {
        return bar;
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
    }

    @Override
    public boolean isBarShown() {
        // Returns whether group 11 is the desired group, which shows this bar.
        return getGlasspane().getDesiredGroupID() == 11;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setVisible(boolean visible) {
        // setVisible(false) sets the desired group to -1 even when a different group is desired at
        // the time.
        getGlasspane().setDesiredGroup(visible ? 11 : -1);
    }
}
