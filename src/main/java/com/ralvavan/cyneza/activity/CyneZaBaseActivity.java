/*
 * Base activity that inflates a layout holding a container, an app bar and a coordinator, installs
 * the layout's toolbar as the support action bar with an up arrow, tints it with the kiosk theme,
 * and expands the app bar. onCreate fixes the order: the layout is inflated first, then the views
 * are looked up, then the toolbar is set up and styled. Subclasses can swap the layout through
 * inflateLayout and change or skip the tinting through styleToolbar.
 */
package com.ralvavan.cyneza.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ralvavan.utils.graphics.AQColorUtils;
import com.google.android.material.appbar.AppBarLayout;

import app.kiosk4.KioskBaseActivity;
import drawable.DrawableTintUtils;
import res.IdRes;
import res.KioskSearchLayouts;

public abstract class CyneZaBaseActivity extends KioskBaseActivity
{
    /**
     * These three are filled in onCreate after inflation, and stay null if the inflated layout
     * lacks the matching id; expandAppBar checks for that.
     */
    protected CoordinatorLayout coordinatorLayout = null;
    protected FrameLayout container = null;
    protected AppBarLayout appBarLayout = null;

    public CyneZaBaseActivity()
    {
        super();
    }

    public FrameLayout getContainer2()
    {
        return container;
    }

    protected void setupToolbar()
    {
        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because the support action bar can be null, for example when no toolbar was
        // found.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        styleToolbar(toolbar);
    }

    protected void styleToolbar(Toolbar toolbar)
    {
        if(toolbar != null)
        {
            toolbar.setTitleTextColor(getKioskThemeInterface().getPrimaryOppositeColor());
            // The subtitle uses the same opposite color scaled to 0.6 luminosity, so it reads
            // dimmer than the title.
            toolbar.setSubtitleTextColor(AQColorUtils.scaleLuminosity(getKioskThemeInterface().getPrimaryOppositeColor(), 0.6f));
            // Tinting runs after setDisplayHomeAsUpEnabled so the up arrow it adds is the icon
            // that gets tinted.
            toolbar.setNavigationIcon(DrawableTintUtils.tint(toolbar.getNavigationIcon(),
                    getKioskThemeInterface().getPrimaryOppositeColor()));
            toolbar.setOverflowIcon(DrawableTintUtils.tint(toolbar.getOverflowIcon(),
                    getKioskThemeInterface().getPrimaryOppositeColor()));
        }
    }

    protected void inflateLayout()
    {
        // Any replacement layout must still provide the toolbar, container, appBar and coordinator
        // ids that onCreate and setupToolbar look up.
        setContentView(KioskSearchLayouts.baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflation must come before the findViewById calls below, or every lookup returns null.
        inflateLayout();

        container = (FrameLayout) findViewById(IdRes.container);
        appBarLayout = (AppBarLayout) findViewById(IdRes.appBar);
        coordinatorLayout = (CoordinatorLayout) findViewById(IdRes.coordinator);

        setupToolbar();
        expandAppBar();
    }

    public void expandAppBar()
    {
        if (appBarLayout != null)
        {
            appBarLayout.setExpanded(true, true);
        }
    }
}
