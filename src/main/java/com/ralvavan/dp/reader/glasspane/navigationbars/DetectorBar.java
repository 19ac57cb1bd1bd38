/*
 * Supplies the glasspane's bottom bar for group 10 by wrapping a NavigationBar2 view. createView
 * builds that view once, connects the activity's navigation manager as its listener when the
 * manager implements INavigationBarListener, and sizes it to full width with an exact height;
 * later calls reuse it. Visibility is not stored here: setVisible and isBarShown write and read
 * the glasspane's desired group. Item enabling, theming and reset do nothing.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.navigation.ReadingNavigationManager;
import app.navbar.NavigationBar2;

import java.util.List;

import view.utils.Pixels;

public class DetectorBar extends Glasspane.GlasspaneBar implements ReadingNavigationManager.NavigationBar2 {

    protected NavigationBar2 bar;
    protected AVEDocument document;
    protected INavigationManager navigationManager;
    protected boolean fixedLayout = false;

    public DetectorBar(final Glasspane glasspane) {
        super(glasspane, 10, 10);
    }

    @Override
    public View createView(Context context, String folderPath, AVEDocument document, List<DocumentInfo> list, ReaderView readerView) {
        // The bar is built only on the first call; later calls ignore their arguments and return
        // the same view.
        if (bar == null) {
            this.fixedLayout = document.isFixedLayout();
            this.document = document;

            // The context must be a ReaderActivity. The manager is stored before the bar is
            // created because the initializer block of the anonymous subclass reads this field.
            navigationManager = ((ReaderActivity) context).getNavigationManager();

            bar = new NavigationBar2(context, document.isFixedLayout()) {

                {
                    if (navigationManager instanceof INavigationBarListener)
                        setBarListener((INavigationBarListener) navigationManager);
                }

                @Override
                protected void onAttachedToWindow() {
                    superclassOnAttachedToWindow();
                }
            };

            // The default height is 44 passed through Pixels.toPixels. A menu bar in the document
            // replaces it with its own height, converted the same way.
            int iconsHeight = Pixels.toPixels(44);

            if (document.getMenuBar() != null) {
                iconsHeight = Pixels.toPixels(document.getMenuBar().getHeight());
            }

            // The EXACTLY spec fixes the bar at iconsHeight pixels, placed at the bottom and
            // spanning the parent's width.
            bar.setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , View.MeasureSpec.makeMeasureSpec(iconsHeight, View.MeasureSpec.EXACTLY)
                    , BarContainer.BarLayoutParams.Position.BOTTOM));

        }

        return bar;
    }

    @Override
    public void setItemEnabled(int itemID, boolean enabled) {

    }

    /**
     * Before createView has run there is no bar, so the listener is dropped and an error is
     * logged.
     */
    @Override
    public void setListener(INavigationBarListener listener) {
        if (bar != null)
            bar.setBarListener(listener);
        else
            Log.e("DetectorBar", "Navigation bar not initialized (null)");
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
        // Returns whether group 10 is the desired group, which shows this bar.
        return getGlasspane().getDesiredGroupID() == 10;
    }

    @Override
    public void reset() {

    }

    /**
     * Hiding sets the desired group to -1 whatever group was desired at the time, not only when
     * group 10 was.
     */
    @Override
    public void setVisible(boolean visible) {
        getGlasspane().setDesiredGroup(visible ? 10 : -1);
    }
}
