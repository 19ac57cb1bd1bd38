/*
 * Hosts a detail fragment for the item named in the intent extras and stacks each opened item as a
 * named back stack entry in the container. The extras are parsed into DetailParams. The item id
 * becomes the entry name, prefixed as an anchor for Stitch, Category and Title classes. A fragment
 * is reused when its entry is already on top; otherwise the factory creates one, and it replaces
 * the container's content. Back and up navigation read those names: back finishes the activity
 * when one entry or only one name remains, and up pops to the nearest earlier anchor or rebuilds
 * the parent task. In two-pane mode a ColorTheme colors the action bar and status bar, and it only
 * listens between onResume and onPause.
 */
package com.ralvavan.cyneza.activity.detailview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cyneza.CyneZaManager;
import app.theme.ColorTheme;
import app.theme.ThemeListener;
import app.transition.TransitionHelper;
import app.ui.util.LayoutModes;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.cyneza.activity.CyneZaBaseActivity;

import res.ColorRes;
import res.ConfigBooleans;
import res.CategoryImageManager;
import res.FragmentAnimations;
import res.IdRes;
import app.stitch2.Reloadable;
import broadcast.BroadcastHandler;
import colors.ThemeColors;
import sharedelement.DetailSharedElementCallback;

public class CyneZaDetailActivity extends CyneZaBaseActivity implements ColorTheme.ThemeProvider, ThemeListener
{

    /**
     * Inflated on every applyTransitions call; it is used as the enter transition only when the
     * item is not a Category.
     */
    protected Transition sharedElementTransition;
    /**
     * The fragment last chosen by openItem; the broadcast handler reloads it on updates if it is
     * Reloadable.
     */
    protected Fragment currentFragment;

    private boolean isTwoPane;

    /**
     * Created only in two-pane mode, so it and getTheme2 stay null in single-pane layouts.
     */
    private ColorTheme colorTheme;

    /**
     * Wraps the intent extras: either a full item object or an id plus class, and optionally a
     * locale.
     */
    private class DetailParams
    {
        private Object item;
        private String itemId;
        private Class itemClass;
        private String locale;

        public DetailParams(Bundle extras)
        {
            this.item  = extras.get("EXTRA_ITEM");
            // getSerializable is cast directly, so an extra of another type fails with
            // ClassCastException.
            this.itemId  = ((String)extras.getSerializable("EXTRA_ITEM_ID"));
            this.itemClass  = ((Class)extras.getSerializable("EXTRA_ITEM_CLASS"));
            this.locale  = (String)extras.getSerializable("EXTRA_ITEM_LOCALE");
        }

        public Class getItemClass()
        {
            return itemClass;
        }

        public String getItemId()
        {
            return itemId;
        }

        public Object getItem()
        {
            return item;
        }

        public String getLocale()
        {
            return locale;
        }

        /**
         * An item instance takes precedence; only without one is the class checked, and it also
         * matches Category subclasses.
         */
        private boolean hasSharedElement()
        {
            if (getItem() != null)
            {
                return getItem() instanceof Category;
            }

            else if (getItemClass() != null)
            {
                return Category.class.isAssignableFrom(getItemClass());
            }

            else return false;
        }

        /**
         * openItem needs both the id and the class; an item object alone is not enough to open
         * anything.
         */
        private boolean isIncomplete()
        {
            return TextUtils.isEmpty(getItemId())
                    || getItemClass() == null;
        }
    }

    private void commitFragment( Fragment f, String backstackKey )
    {
        if (f != null)
        {
            FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
            transition.setCustomAnimations(FragmentAnimations.enter, FragmentAnimations.exit);
            // If the same key is already on top, the fragment is replaced without a new entry, so
            // reopening the current item does not stack a duplicate.
            if( !isTopBackStackEntry( backstackKey ) ){
                transition.addToBackStack( backstackKey );
            }
            // The key is also the fragment tag, which findOrCreateFragment relies on to find it
            // again.
            transition.replace( IdRes.container, f, backstackKey).commit();
        }
    }

    private void applyTransitions(DetailParams detailParams)
    {
        sharedElementTransition = TransitionInflater.from(this).inflateTransition(CategoryImageManager.detailEnter);
        if(detailParams.hasSharedElement())
        {
            Transition transition = TransitionInflater.from(this).inflateTransition(CategoryImageManager.categoryEnter);
            getWindow().setSharedElementEnterTransition(transition);
            setEnterSharedElementCallback(new DetailSharedElementCallback());
        }
        else
        {
            getWindow().setSharedElementEnterTransition(sharedElementTransition);
        }
        // The item id is passed to TransitionHelper together with the deferral of the enter
        // transition.
        TransitionHelper.postponeTransition(this, detailParams.getItemId());
        TransitionHelper.applyActionBarTransitionName(this);
    }

    private void initCache()
    {
        isTwoPane = getResources().getBoolean(ConfigBooleans.twoPane);
        // The null check keeps one ColorTheme across repeated initCache calls from onNewIntent, so
        // the listener registered in onResume stays attached to the same object.
        if( isTwoPane && colorTheme == null )
        {
            colorTheme = new ColorTheme( getApplicationContext() );
        }
        // Must follow the creation above, because applyDefaultColor reads colorTheme in two-pane
        // mode.
        applyDefaultColor();
    }

    private Fragment findOrCreateFragment( String backstackKey, DetailParams detailParams )
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = null;
        // Reuse happens only when the top entry carries this key; an older entry deeper in the
        // stack gets a fresh fragment.
        if( isTopBackStackEntry(backstackKey) )
        {
            fragment = fragmentManager.findFragmentByTag( backstackKey );
        }

        if( fragment == null )
        {
            fragment = createFragment( detailParams );
        }


        return fragment;
    }

    /**
     * Example: id "42" with Category.class gives "BACKSTACK_ANCHOR_42", while id "42" with any
     * other class stays "42"; navigateUp searches for that prefix.
     */
    private String backstackKey( String requestedItemId, Class requestedItemClass )
    {
        String backstackKey = requestedItemId;
        if( isDetailClass(requestedItemClass))
        {
            backstackKey = "BACKSTACK_ANCHOR_"+backstackKey;
        }
        return backstackKey;
    }

    private FragmentManager.BackStackEntry getTopBackStackEntry()
    {
        return getSupportFragmentManager().getBackStackEntryCount() > 0 ? getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() -1) : null;
    }

    private boolean isTopBackStackEntry( String requestedItemId )
    {
        FragmentManager fm = getSupportFragmentManager();
        int entryCount = fm.getBackStackEntryCount();
        // Returns false on an empty back stack; otherwise it compares only the topmost entry's
        // name.
        return entryCount > 0 && fm.getBackStackEntryAt( entryCount - 1).getName().equals( requestedItemId );
    }

    public void applyToolbarColor(int color)
    {
        // A color of -1 means nothing is applied at all, neither to the action bar nor to the
        // status bar.
        if( color != -1 )
        {
            ActionBar supportActionBar = getSupportActionBar();
            if( supportActionBar != null )
            {
                supportActionBar.show();
                supportActionBar.setBackgroundDrawable( new ColorDrawable(color) );
            }

            // Two-pane mode uses the raw status bar setter, and single-pane mode uses
            // applyStatusBarColor.
            if( isTwoPane )
            {
                setRawStatusBarColor( color );
            }
            else
            {
                applyStatusBarColor( color );
            }
        }
    }

    public void applyDefaultColor()
    {
        // Only in two-pane mode, the only case where colorTheme exists.
        if( isTwoPane )
        {
            applyToolbarColor(colorTheme.resolveMainColor(getResources().getColor(ColorRes.defaultToolbarColor)));
        }
    }

    /**
     * Needed to change actionbar color when isTwoPanes
     */
    @Override
    protected void styleToolbar(Toolbar toolbar)
    {
        // In two-pane mode the base text and icon tinting is skipped; the bar color there comes
        // from applyToolbarColor.
        if(!getResources().getBoolean(ConfigBooleans.twoPane))
        {
            super.styleToolbar(toolbar);
        }
    }

    protected void openItem(DetailParams detailParams)
    {
        // Incomplete extras are ignored silently: no fragment is committed and currentFragment
        // keeps its old value.
        if( detailParams.isIncomplete() )
        {
            return;
        }

        String backstackKey = backstackKey(detailParams.getItemId(), detailParams.getItemClass());
        Fragment f = findOrCreateFragment(backstackKey, detailParams);
        currentFragment = f;
        commitFragment(f, backstackKey);
    }

    @Override
    public void onBackPressed()
    {
        // With one entry left, popping would leave the container empty, so the activity finishes
        // instead.
        if( getSupportFragmentManager().getBackStackEntryCount()  == 1  )
        {
            finishActivity();
        }
        else if( allEntriesMatchTop() )
        {
            finishActivity();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // On recreation the fragment manager restores the back stack, so only the cached two-pane
        // state is rebuilt.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if( extras != null)
            {
                DetailParams detailParams = new CyneZaDetailActivity.DetailParams(extras);
                // The fragment is opened before initCache and the transitions, so the colors and
                // shared-element setup apply to an item that is already committed.
                openItem(detailParams);
                initCache();
                applyTransitions(detailParams);
            }
        }
        else
        {
            initCache();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new item the same way as onCreate but without transitions, and expands the app
        // bar so the new item's header shows.
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if( extras != null)
        {
            DetailParams detailParams = new CyneZaDetailActivity.DetailParams(extras);
            openItem(detailParams);
            initCache();
            expandAppBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
                return navigateUp();
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    protected void onPause()
    {
        // Paired with onResume, so onColorsChanged fires only while the activity is in the
        // foreground.
        if( colorTheme != null )
        {
            colorTheme.removeListener( this );
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if( colorTheme != null )
        {
            colorTheme.addListener( this );
        }
    }

    protected boolean navigateUp()
    {

        String parentFragmentTag = null;

        if( getTopBackStackEntry() != null )
        {
            // Starts one below the top and walks down to the nearest anchor. Example: for
            // ["BACKSTACK_ANCHOR_7", "12", "30"] it finds index 0.
            for( int i = getSupportFragmentManager().getBackStackEntryCount() -2; i >= 0; i-- )
            {
                FragmentManager.BackStackEntry bse = getSupportFragmentManager().getBackStackEntryAt(i);
                if( bse.getName() != null && bse.getName().startsWith("BACKSTACK_ANCHOR") )
                {
                    parentFragmentTag = bse.getName();
                    break;
                }
            }
        }

        if( !TextUtils.isEmpty(parentFragmentTag) ){
            // Flag 0 pops everything above the named anchor and keeps the anchor itself. If that
            // immediate pop returns false, a single asynchronous pop is done instead, and true is
            // returned either way.
            if( !getSupportFragmentManager().popBackStackImmediate( parentFragmentTag, 0 ) ){
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        else
        {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // With no anchor in the stack, the parent stack is rebuilt only for a task root or
            // when NavUtils says so; otherwise false is returned, and onOptionsItemSelected passes
            // that result on.
            if ( isTaskRoot() || NavUtils.shouldUpRecreateTask(this,upIntent) ) {
                // Rebuild the parent back stack before navigating up.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent).startActivities();
                NavUtils.navigateUpTo(this,upIntent);
                return true;
            }
            return false;
        }
    }

    protected Fragment createFragment(DetailParams detailParams)
    {
        // The factory builder receives the id, the class as its argument and the locale as an
        // extra; the item object itself is not passed.
        Fragment fragment = CyneZaManager.getInstance().getFragmentFactory().create()
                .setId(detailParams.getItemId())
                .withArgument(detailParams.getItemClass())
                .withExtra(detailParams.getLocale())
                .createFragment();

        if (fragment == null)
        {
            // A null result throws instead of committing nothing, so callers never see a null
            // fragment.
            throw new RuntimeException("Cannot start a new CyneZaDetailActivity: item is null and (itemId + itemClass) are null. " );
        }

        return fragment;
    }

    /**
     * True only when the stack is non-empty and every entry's name equals the top's; any null name
     * gives false.
     */
    protected boolean allEntriesMatchTop(){
        FragmentManager.BackStackEntry top = getTopBackStackEntry();
        if( top != null )
        {
            for( int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++ )
            {
                FragmentManager.BackStackEntry bse = getSupportFragmentManager().getBackStackEntryAt( i );
                if( bse.getName() == null || !bse.getName().equals( top.getName() ) )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected Intent createParentIntent()
    {
        // Both parent-intent overrides return this intent, so up navigation targets this same
        // class. CLEAR_TOP with SINGLE_TOP lets an existing instance take it in onNewIntent
        // instead of a new one being created.
        Intent intent = new Intent(this, CyneZaDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected BroadcastHandler createBroadcastHandler()
    {
        return new BroadcastHandler( this ){
            @Override
            public void onUpdate(Context context, Intent intent){
                if( currentFragment instanceof Reloadable)
                {
                    ((Reloadable)currentFragment).reload();
                }
            }

            @Override
            public View getContainer(){
                // The broadcast handler is given the coordinator view, which is null if the layout
                // lacks it.
                return coordinatorLayout;
            }
        };
    }

    @Override
    protected boolean showSearchMenu()
    {
        // The search menu is shown only when the layout mode reports a dark theme.
        return LayoutModes.isDarkTheme(this);
    }

    @Override
    public void onColorsChanged(ThemeColors themeColors) {
        // Only called while listening, which needs colorTheme, so it is non-null here.
        applyToolbarColor(colorTheme.resolveMainColor(getResources().getColor(ColorRes.defaultToolbarColor)));
    }

    @Override
    public Intent getParentActivityIntent()
    {
        return createParentIntent();
    }

    @Override
    public Intent getSupportParentActivityIntent()
    {
        return createParentIntent();
    }


    @Override
    public ColorTheme getTheme2()
    {
        return colorTheme;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void finishActivity(){
        // Runs the reverse shared-element transition before the activity closes.
        finishAfterTransition();
    }

    public boolean isDetailClass( Class clazz ) {
        // Uses exact class equality, so subclasses are not anchors, unlike the isAssignableFrom
        // check in hasSharedElement.
        return clazz != null && (clazz.equals(Stitch.class) || clazz.equals(Category.class) || clazz.equals(Title.class))
                ;
    }
}
