/*
 * Supplies the bottom extended reading-motion navigation bar for the glass pane. createView builds
 * it once as an ExtendedNavigationBar whose first listener is the activity's navigation manager.
 * Visibility maps to glass pane group 11: isBarShown checks whether 11 is the desired group.
 * setListener and both view getters return or use the view, so they need createView to have run.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.navigation.ReadingNavigationManager;
import reader.toolbar.ExtendedNavigationBar;
import view.utils.Pixels;

import java.util.List;

@Deprecated
public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar  implements ReadingNavigationManager.NavigationBar2 {

    protected ExtendedNavigationBar navBarView;
    protected boolean isRtl;
    protected AVEDocument document;

    protected INavigationManager navigationManager;

    public OldReadingMotionNavBar(Glasspane apl) {
        super(apl, 11, 11);
        isRtl = false;
    }


    @Override
    public View createView(Context context, String documentRootDirectoryPath, final AVEDocument document, List<DocumentInfo> articles, ReaderView readerView) {

        if (navBarView == null) {
            isRtl = document.isRightToLeft();
            this.document = document;

            // Requires the context to be a ReaderActivity. The manager must be set before the view
            // is built, because the view's initializer below reads it.
            navigationManager = ((ReaderActivity) context).getNavigationManager();

            // The instance initializer runs after the ExtendedNavigationBar constructor, so the
            // listener is attached as soon as the view exists.
            navBarView = new ExtendedNavigationBar(context, document.isRightToLeft()) {
                {
                    setNavigationBarListener(navigationManager);
                }

                @Override
                protected void onAttachedToWindow() {
                    superclassOnAttachedToWindow();
                }
            };

            // Uses the menu bar settings height in dp, or 44 dp when there are none, as an exact
            // height at the bottom position.
            final int menuBarHeight = Pixels.toPixels(document.getMenuBarSettings() != null ? document.getMenuBarSettings().getHeight() : 44);
            navBarView.setLayoutParams(new BarContainer.BarLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(menuBarHeight, View.MeasureSpec.EXACTLY),
                    BarContainer.BarLayoutParams.Position.BOTTOM));
        }

        return navBarView;
    }

    @Override
    public View getView2() {
        return navBarView;
    }


    /**
     * Enabling individual items has no effect on this bar.
     */
    @Override
    public void setItemEnabled(int itemId, boolean enable) {

    }

    @Override
    public void setVisible(boolean visible) {
        // Requests group 11 when visible and clears the request with -1 otherwise.
        getGlasspane().setDesiredGroup(visible ? 11 : -1);
    }

    @Override
    public void reset() {

    }



    @Override
    public void setListener(INavigationBarListener listener) {
        // Replaces the navigation manager attached at construction.
        navBarView.setNavigationBarListener(listener);

    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme newTheme) {

    }

    @Override
    public View getBarView() {
        return navBarView;
    }

    @Override
    public boolean isBarShown() {
        // True only while 11 is the desired group, independent of whether the view is visible yet.
        return getGlasspane().getDesiredGroupID() == 11;
    }
}
