package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The glass pane's toolbar bar (the first of its default bars): a toolbar set as the reader
 * activity's action bar. The activity hands its options menu to the bar, which fills it
 * (onPrepareOptionsMenu) and handles its items (onOptionsItemSelected); subclasses add items.
 * Written from its callers (CustomToolbar, NotesActivity, Glasspane); only the members they use.
 */
public class ToolbarBar extends Glasspane.GlasspaneBar {

    protected WeakReference<ReaderView> readerViewReference = new WeakReference<ReaderView>(null);
    protected WeakReference<AVEDocument> documentReference = new WeakReference<AVEDocument>(null);
    private Toolbar toolbar;

    public ToolbarBar(Glasspane glasspane) {
        super(glasspane);
    }

    @Override
    public View createView(Context context, String path, AVEDocument document, List<DocumentInfo> documentsInfo, ReaderView readerView) {
        readerViewReference = new WeakReference<ReaderView>(readerView);
        documentReference = new WeakReference<AVEDocument>(document);
        if (toolbar == null) {
            toolbar = new Toolbar(context);
            // a bar across the top of the glass pane, leaving the page below it to touches
            toolbar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            if (context instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) context;
                activity.setSupportActionBar(toolbar);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(document == null ? null : document.getName());
                }
            }
        }
        return toolbar;
    }

    @Override
    public View getView2() {
        return toolbar;
    }

    public Toolbar getToolbarView() {
        return toolbar;
    }

    /** Called from the activity's own onPrepareOptionsMenu; the base bar adds no item. */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /** Called from the activity's own onOptionsItemSelected; the base bar handles only "up". */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && toolbar != null && toolbar.getContext() instanceof Activity) {
            ((Activity) toolbar.getContext()).finish();
            return true;
        }
        return false;
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(theme.getBackgroundColor());
            toolbar.setTitleTextColor(theme.getTextColor());
            toolbar.setSubtitleTextColor(theme.getSubtitleColor());
            tint(toolbar, theme.getIconColor());
        }
    }

    /** Tints the "up" and overflow icons of every toolbar of the activity with the given colour. */
    public static void applyToolbarColor(Activity activity, int color) {
        applyToolbarColor(activity.getWindow().getDecorView(), color);
    }

    private static void applyToolbarColor(View view, int color) {
        if (view instanceof Toolbar) {
            tint((Toolbar) view, color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToolbarColor(group.getChildAt(i), color);
            }
        }
    }

    private static void tint(Toolbar toolbar, int color) {
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
