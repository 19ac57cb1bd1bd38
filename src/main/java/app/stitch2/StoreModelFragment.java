/*
 * Shows a store model (a Stitch) as a vertical list of widgets, with pull-to-refresh, a no-content
 * or error view, a loading overlay and an optional language switch in the action bar. The key and
 * title flag come from arguments or layout attributes. onResume calls reload, which asks
 * StoreModelService for the model in currentLocale and, on success, for its locales; the results
 * go to onStoreModelLoaded or handleLoadError. These update shared state (storeModel,
 * currentLocale, availableLocales, hasLanguageSwitch, storeModelName) that the options menu,
 * language popup and saved instance state read. The adapter and layout manager survive view
 * recreation, while the RecyclerView is released in onDestroyView.
 */
package app.stitch2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.theme.KioskThemeInterface;

import res.ConfigBooleans;
import res.DrawableRes;
import res.IdRes;
import res.KioskSearchLayouts;
import res.StringRes;
import res.StyleableResources;

import app.videobanner.ErrorViewModel;
import app.widget.sticky.StickyHeaderHost;
import app.graphics.LoadingOverlay;
import app.store.service.StoreModelService;
import app.widget3.LanguageAdapter;
import app.widget3.StitchWidgetAdapter;
import app.widget.view.AbsWidgetView;
import view.utils.Pixels;
import drawable.DrawableTintUtils;
import tracking.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.builder.StoreModelRequest;
import request.StoreModelRequestManager;

/**
 * Implements Reloadable so that both onResume and the swipe-refresh listener start a load through
 * the same reload method.
 */
public class StoreModelFragment extends Fragment implements Reloadable {

    /**
     * Bundle keys shared by arguments and saved instance state; ARG_STOREMODEL_KEY and
     * ARG_STOREMODEL_CHANGE_TITLE are read from both sources.
     */
    protected static final String ARG_STOREMODEL_KEY = "ARG_STOREMODEL_KEY";
    protected static final String ARG_STOREMODEL_HAS_LANGUAGE_SWITCH = "ARG_STOREMODEL_HAS_LANGUAGE_SWITCH";
    protected static final String ARG_STOREMODEL_NAME = "ARG_STOREMODEL_NAME";
    protected static final String ARG_STOREMODEL_LOCALE = "ARG_STOREMODEL_LOCALE";
    protected static final String ARG_STOREMODEL_AVAILABLE_LOCALE_LIST = "ARG_STOREMODEL_AVAILABLE_LOCALE_LIST";
    protected static final String ARG_STOREMODEL_CHANGE_TITLE = "ARG_STOREMODEL_CHANGE_TITLE";
    /**
     * Key for the layout manager's parcelled scroll state, which is saved only when the fragment
     * is not retained.
     */
    public static final String ARG_LAYOUT_MANAGER = "ARG_LAYOUT_MANAGER";

    /**
     * Argument key for an optional language code that, when non-empty, overrides currentLocale on
     * every reload.
     */
    public static final String argStoreModelLang = "argStoreModelLang";

    protected ViewGroup rootView;
    private SwipeRefreshLayout swipeRefresh;
    protected Stitch storeModel;

    protected String storeModelKey;
    protected String storeModelName;
    protected String argLocale;
    /**
     * Locale requested from the service; replaced by the saved language, the argument language or
     * the locale of the last loaded model.
     */
    protected Locale currentLocale = Locale.getDefault();
    /**
     * Sorted by display language; filled from saved state, or replaced outright by the list that
     * loadLocales delivers.
     */
    protected List<Locale> availableLocales = new ArrayList<Locale>();
    /**
     * Set from each loaded model and cleared by a failed load while the list is empty; it gates
     * the language menu item.
     */
    protected boolean hasLanguageSwitch;
    /**
     * Holds the locale string of the last model loaded through the language popup; a different
     * string triggers postLocaleChange.
     */
    private String currentStoreTitle;

    /**
     * When false, neither a loaded model nor an error changes the action bar title.
     */
    protected boolean changeTitle = true;


    /**
     * Context of the inflated root view, cast to AppCompatActivity wherever the action bar is
     * used; null until onCreateView has run.
     */
    private Context hostContext;

    /**
     * When set, it receives the key, display name and error after a model loads, and a null name
     * after a failed load on an empty list.
     */
    private StoreModelListener storeModelListener;

    protected BaseListNoContentItemView noContentView;

    /**
     * Created once and kept across view recreation; its item count decides whether the loading
     * overlay and error view appear.
     */
    protected StitchWidgetAdapter adapter;
    /**
     * Resets the sticky header decoration on data changes; it is registered in onCreateView and
     * removed in onDestroyView, so each view has exactly one.
     */
    private RecyclerView.AdapterDataObserver headerObserver;
    protected RecyclerViewVertical recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Looked up from ServiceLocator in onCreateView; when null, reload and the language popup only
     * update the UI and load nothing.
     */
    protected StoreModelService storeService;

    //region Factories
    protected static Bundle createBaseArgs(final String key, final boolean changeTitle) {
        // Arguments shared by the factories: the store model key and whether the fragment may set
        // the action bar title.
        Bundle args = new Bundle();
        args.putString(ARG_STOREMODEL_KEY, key);
        args.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, changeTitle);
        return args;
    }

    protected static Bundle createArgs(final String key, final String locale) {
        // Title changes are always enabled here; the language code goes under argStoreModelLang,
        // which reload prefers over any other locale.
        Bundle args = createBaseArgs(key, true);
        args.putString(argStoreModelLang, locale);
        return args;
    }

    /**
     * Each call yields a new fragment whose arguments hold the key, a true title flag and the
     * language code.
     */
    public static StoreModelFragment newInstance(final String key, final String locale) {
        StoreModelFragment fragment = new StoreModelFragment();
        fragment.setArguments(createArgs(key, locale));
        return fragment;
    }
    //endregion

    //region init

    /**
     * Sets the list of available locales.
     * @param list The language codes of the available locales.
     */
    private void setAvailableLocales(final ArrayList<String> list) {
        Log.v("parseLocaleList", "parseLocaleList" + list.size()+"   /   "+this);
        // Rebuilds the list from language codes alone, so a code such as fr becomes a Locale with
        // language fr and an empty country.
        availableLocales.clear();
        for (String localeKey : list) {
            availableLocales.add(new Locale(localeKey, ""));
        }
        // Sorts by language name in the device's default locale: codes de and fr shown in English
        // become French, German, so fr comes before de.
        Collections.sort(availableLocales, new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                return l1.getDisplayLanguage().compareTo(l2.getDisplayLanguage());
            }
        });
    }

    /**
     * Restore the Fragment state.
     */
    public void restoreState(final Bundle savedState) {
        // Called from both onCreateView and onViewStateRestored, so every step must give the same
        // result when run twice with the same bundle.
        if (savedState != null) {
            // A key already set by arguments or layout attributes wins over the saved one.
            if (savedState.containsKey(ARG_STOREMODEL_KEY) && TextUtils.isEmpty(storeModelKey)) {
                storeModelKey = savedState.getString(ARG_STOREMODEL_KEY);
            }

            // A missing flag reads as false, which hides the language option until a model says
            // otherwise.
            hasLanguageSwitch = savedState.getBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH);
            storeModelName = savedState.getString(ARG_STOREMODEL_NAME, null);
            String locale = savedState.getString(ARG_STOREMODEL_LOCALE, null);
            // An empty or missing saved language keeps the current locale.
            if (!TextUtils.isEmpty(locale)) {
                currentLocale = new Locale(locale, "");
            }
            setAvailableLocales(savedState.getStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST));
            // changeTitle is overridden only when it was saved; otherwise the argument value
            // stays.
            if (savedState.containsKey(ARG_STOREMODEL_CHANGE_TITLE)) {
                changeTitle = savedState.getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            }
        }
    }
    //endregion

    //region Action bar mgmt
    /**
     * Updates the action bar.
     */
    public void updateActionBar() {
        // Only re-shows the action bar; titles are set separately by onStoreModelLoaded, showError
        // and onCreateView.
        if (((AppCompatActivity) hostContext).getSupportActionBar() != null) {
            ((AppCompatActivity) hostContext).getSupportActionBar().show();
        }
    }

    /**
     * Shows the languages in a popUp.
     *
     * @param anchorView The view to anchor the popup with.
     */
    public void showLanguagePopup(final View anchorView) {
        // A new adapter is built on each call from the current availableLocales, so popup
        // positions map directly to indices in that list.
        final LanguageAdapter adapter2 = new LanguageAdapter(hostContext);
        adapter2.setLocales(availableLocales);
        final ListPopupWindow popUp = new ListPopupWindow(hostContext);
        popUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Hides the error view and shows the overlay before loading the chosen language;
                // onStoreModelLoaded or handleLoadError hides the overlay again.
                showContent();
                LoadingOverlay.setLoadingVisible(rootView, true);
                if (storeService != null) {
                    // Loads the picked locale directly without changing currentLocale first;
                    // onStoreModelLoaded later sets it from the model's locale.
                    storeService.loadStoreModel(storeModelKey, availableLocales.get(position), new StoreModelService.StoreModelCallback() {

                        @Override
                        public void onLoaded(final Stitch element, final boolean aBoolean, final ConnectionError error) {
                            onStoreModelLoaded(element, aBoolean, error);
                            // postLocaleChange runs only when the loaded model's locale differs
                            // from the one remembered from the previous popup load, so picking the
                            // same language again sends no request.
                            if (element != null) {
                                String locale = element.getLocale();
                                if (!locale.equals(currentStoreTitle)) {
                                    currentStoreTitle = locale;
                                    postLocaleChange();
                                }
                            }

                        }

                        @Override
                        public void onError(final ConnectionError exception) {
                            handleLoadError(exception);
                        }
                    });
                }
                // Dismissed at once without waiting for the load, so the overlay is the only sign
                // of progress.
                popUp.dismiss();
            }
        });

        popUp.setModal(true);
        popUp.setAdapter(adapter2);
        popUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popUp.setAnchorView(anchorView);
        popUp.setWidth(Pixels.toPixels(150));
        popUp.show();
        // Choice mode and selection are set after show because the popup's list view exists only
        // once the popup is showing.
        popUp.getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The index is -1 when currentLocale is not in the list.
        popUp.setSelection(getSelectedLanguageIndex());
    }

    /**
     * Inform app that storeModel language just changed.
     */
    public void postLocaleChange() {
        // Both the manager and the request come from ServiceLocator; if either is missing, nothing
        // is sent.
        StoreModelRequestManager mManager = ServiceLocator.getInstance().getService(StoreModelRequestManager.class);
        if (mManager != null) {
            StoreModelRequest storeReq = ServiceLocator.getInstance().getService(StoreModelRequest.class);
            if (storeReq != null) {
                // The request carries storeModel, which onStoreModelLoaded has already replaced
                // with the newly loaded model, at priority 9.
                storeReq.setEntity(storeModel).setPriority(9);
                mManager.handleRequest(storeReq);
            }
        }
    }

    /**
     * Returns the index in the available locale list of the current locale.
     *
     * @return The index or -1 if the list of available locale doesn't contain the current one.
     */
    public int getSelectedLanguageIndex() {
        // Matches by Locale equality, which compares language, country and variant; locales built
        // here from a language code have an empty country.
        return availableLocales.indexOf(currentLocale);
    }

    /**
     * Tells whether the language menu option should be added.
     *
     * @param menu     The menu the option would be added to.
     */
    private boolean shouldShowLanguageMenu(final Menu menu) {
        // force_language_switch adds the item on its own; otherwise the switch must be enabled in
        // config, the model must allow it, and the item must not already be in the menu.
        return hostContext.getResources().getBoolean(ConfigBooleans.force_language_switch) || (hostContext.getResources().getBoolean(ConfigBooleans.language_switch_enabled) && hasLanguageSwitch && menu.findItem(IdRes.menu_language) == null);
    }
    //endregion

    /**
     * @param element   The store model displayed. If the loading went wrong, this will be null.
     * @param exception The exception that occurred if there was one.
     */
    protected void onStoreModelLoaded(Stitch element, boolean cancelled, ConnectionError exception) {

        // A non-null model always replaces the displayed one, even when an error is passed along
        // with it.
        if (element != null) {
            this.storeModel = element;
            if (storeModelListener != null) {
                storeModelListener.onStoreModelResult(storeModelKey, element.getDisplayName(), exception);
            }
            hasLanguageSwitch = element.getHasLocalisationsSwitch();

            List<StitchWidgetInterface> widgetList = element.getWidgetsInterfaces();

            // A model with no widgets shows the error view, which reads no_content when the error
            // is null or a success.
            if (widgetList == null || widgetList.isEmpty()) {
                showError(exception);
            } else {
                showContent();
            }

            // Widgets are handed to the adapter in both branches, including a null or empty list.
            adapter.updateWidgets(widgetList);

            storeModelName = element.getDisplayName();
            // currentLocale follows the model's locale, so saved state and the popup selection use
            // it, unless argLocale overrides it on the next reload.
            currentLocale = new Locale(element.getLocale(), "");
            final AppCompatActivity activity = ((AppCompatActivity) hostContext);
            ActionBar actionBar = activity.getSupportActionBar();
            if (changeTitle && actionBar != null) {
                actionBar.setTitle(storeModelName);
            }
        } else if (adapter.getItems().size() == 0 && exception != null && (exception.getType() == ConnectionError.ConnectionErrorType.NoConnectionError ||
                exception.getType() == ConnectionError.ConnectionErrorType.NoSessionError || exception.getType() == ConnectionError.ConnectionErrorType.BadParameterError)) {
            // Reached only without a model, with an empty adapter and a no-connection, no-session
            // or bad-parameter error; any other failure leaves the screen as it is.
            showError(exception);
        }
        // The overlay is hidden on every outcome, including a null model with another error type.
        LoadingOverlay.setLoadingVisible(rootView, false);
        updateActionBar();

    }

    private void showError(final ConnectionError error) {
        // Skips all UI work once the fragment is detached or being removed.
        if (isDetached() || isRemoving()) {
            return;
        }
        if (recyclerView != null) {
            // INVISIBLE, not GONE, so the list keeps its layout space while the error view is
            // shown.
            recyclerView.setVisibility(View.INVISIBLE);
        }

        noContentView.setVisibility(View.VISIBLE);

        final ErrorViewModel model = new ErrorViewModel();
        // Null or successful errors get the generic no-content message with no error attached.
        if (error == null || ConnectionError.isSuccess(error)) {
            model.setMessage(hostContext.getResources().getString(StringRes.no_content));
        } else {
            // Session and bad-parameter errors get a specific message plus the error; any other
            // error only sets the error on the model.
            if (ConnectionError.ConnectionErrorType.NoSessionError == error.getType()) {
                model.setMessage(hostContext.getResources().getString(StringRes.error_no_session));
                model.setError(error);
            } else if (ConnectionError.ConnectionErrorType.BadParameterError == error.getType()) {
                model.setError(error);
                model.setMessage(hostContext.getResources().getString(StringRes.error_bad_parameter));
            } else {
                model.setError(error);
            }
        }

        noContentView.updateModel(model);

        // The error title replaces the store name only when changeTitle is set.
        if (changeTitle && ((AppCompatActivity) hostContext).getSupportActionBar() != null) {
            ((AppCompatActivity) hostContext).getSupportActionBar().setTitle(hostContext.getString(StringRes.error_title));
        }
    }

    private void showContent() {
        // Unlike showError, this still runs while the fragment is being removed.
        if (isDetached()) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        noContentView.setVisibility(View.GONE);
    }

    private void handleLoadError(ConnectionError exception) {
        // A failure while widgets are already shown leaves them visible and only hides the
        // overlay.
        if (adapter.getItems().size() == 0) {
            if (storeModelListener != null) {
                storeModelListener.onStoreModelResult(storeModelKey, null, exception);
            }
            // With the locales cleared, tapping the language item consumes the tap without opening
            // a popup.
            hasLanguageSwitch = false;
            availableLocales.clear();

            showError(exception);
            updateActionBar();
        }
        LoadingOverlay.setLoadingVisible(rootView, false);
    }

    public String getStoreModelKey() {
        return storeModelKey;
    }

    //region Fragment lifecycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any saved state; restoreState later replaces the key only if
        // it is still empty.
        if (getArguments() != null) {
            storeModelKey = getArguments().getString(ARG_STOREMODEL_KEY);
            // A missing flag reads as false here, although the field itself starts as true.
            changeTitle = getArguments().getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            argLocale = getArguments().getString(argStoreModelLang);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (shouldShowLanguageMenu(menu)) {
            Drawable upArrow = hostContext.getResources().getDrawable(DrawableRes.ic_language, hostContext.getTheme());
            if (upArrow != null) {
                KioskThemeInterface themeService = ServiceLocator.getInstance().getService(KioskThemeInterface.class);
                // The icon is tinted with the theme's primary opposite color unless
                // keep_menu_icon_color is set or no theme service is registered.
                boolean preserveIconColor = hostContext.getResources().getBoolean(ConfigBooleans.keep_menu_icon_color);
                Drawable itemIcon = preserveIconColor ? upArrow : themeService == null ? upArrow : DrawableTintUtils.tint(upArrow, themeService.getPrimaryOppositeColor());
                // The id lets onOptionsItemSelected and onPrepareOptionsMenu find the item; it is
                // always shown as an action.
                menu.add(Menu.NONE, IdRes.menu_language, Menu.CATEGORY_CONTAINER, StringRes.language).setIcon(itemIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        storeService = ServiceLocator.getInstance().getService(StoreModelService.class);

        // Inflated without attaching; hostContext is then taken from this root view and used by
        // every later UI call.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(KioskSearchLayouts.fragment_store_model, container, false);
        setHasOptionsMenu(true);

        hostContext = rootView.getContext();

        noContentView = (BaseListNoContentItemView) rootView.findViewById(IdRes.no_content_view);

        // Layout manager and adapter are reused when the fragment outlives its view; only a newly
        // created layout manager restores scroll state from the bundle.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            // Lets child views return to the recycled pool when the RecyclerView is detached.
            layoutManager.setRecycleChildrenOnDetach(true);
            if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAYOUT_MANAGER)) {
                layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(ARG_LAYOUT_MANAGER));
            }
        }
        if (adapter == null) {
            adapter = new StitchWidgetAdapter(getActivity());
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swipe_refresh);
        // Pull to refresh clears the service cache, disables tracking and reloads; the spinner is
        // stopped in reload's callbacks.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (storeService != null) {
                    storeService.clearCache();
                }
                Tracker.instance.setEnabled(false);
                reload();
            }
        });

        recyclerView = (RecyclerViewVertical) rootView.findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The decoration draws sticky headers from the adapter into the header container view.
        final StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
        StickyHeaderContainer mHeaderContainer = (StickyHeaderContainer) rootView.findViewById(IdRes.sticky_header_container);
        decoration.setCallback(mHeaderContainer);

        // Added at index 0, so it is placed before any other decoration.
        recyclerView.addItemDecoration(decoration, 0);

        // Only onChanged is overridden, so finer-grained item notifications do not reset the
        // decoration.
        headerObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.reset();
            }
        };
        adapter.registerAdapterDataObserver(headerObserver);
        // Saved state is applied once the views exist, so a restored store name can set the title
        // right away.
        restoreState(savedInstanceState);
        if (changeTitle && storeModelName != null && ((AppCompatActivity) hostContext).getSupportActionBar() != null) {
            ((AppCompatActivity) hostContext).getSupportActionBar().setTitle(storeModelName);
        }

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

            }
        });

        // With an empty adapter the overlay stays until the first load ends; reused items hide it
        // at once.
        if (adapter.getItemCount() == 0) {
            LoadingOverlay.setLoadingVisible(rootView, true);
        } else {
            LoadingOverlay.setLoadingVisible(rootView, false);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll redraws the sticky headers and then passes the delta to visible
                // items.
                decoration.drawHeaders(recyclerView,null);

                notifyItemsScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    //region scroll management
    private void notifyItemsScrolled(RecyclerView recyclerView, int dx, int dy) {
        // notify the visible item views of the scroll
        int start = layoutManager.findFirstVisibleItemPosition();
        // With an empty list both positions are -1, so the loop runs once for -1, finds no view
        // and does nothing.
        int endInclusive = layoutManager.findLastVisibleItemPosition();
        for (int j = start; j <= endInclusive; j++) {
            final View view = layoutManager.findViewByPosition(j);
            // Only views that host sticky headers are told about the scroll, together with the
            // list height.
            if (view != null && view instanceof StickyHeaderHost) {
                ((StickyHeaderHost) view).onParentScrolled(recyclerView.getHeight(), dx, dy);
            }
        }
    }
    //endregion
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so the observer is removed here, or each recreation would
        // leave another one resetting an old decoration.
        if (headerObserver != null) {
            adapter.unregisterAdapterDataObserver(headerObserver);
            headerObserver = null;
        }
        if (recyclerView != null) {
            final int firstPosition = layoutManager.findFirstVisibleItemPosition();
            final int lastPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstPosition; i <= lastPosition; i++) {
                AbsWidgetView widgetView = (AbsWidgetView) layoutManager.findViewByPosition(i);
            }
            // Detaching the layout manager and adapter lets the next onCreateView reuse them
            // without the old RecyclerView still holding them.
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onInflate(final Context context, final AttributeSet attrs, final Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray a = null;
        try {
            // Reads the key and title flag when the fragment is declared in a layout.
            a = context.obtainStyledAttributes(attrs, StyleableResources.StoreModelFragment);
            CharSequence stitchKey = a.getText(StyleableResources.StoreModelFragment_stitchKey);
            // An empty key throws and the catch below only prints it; changeTitle is then not read
            // and keeps its value.
            if (TextUtils.isEmpty(stitchKey)) {
                throw new IllegalArgumentException("missing stitchKey attribute");
            }
            storeModelKey = stitchKey.toString();
            changeTitle = a.getBoolean(StyleableResources.StoreModelFragment_changeTitle, true);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            if (a != null) {
                // recycle runs in finally, so the typed array is released on every path.
                a.recycle();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == IdRes.menu_language) {
            // Anchors the popup to the menu item's view in the activity; with no locales the tap
            // is still consumed, but no popup opens.
            if (availableLocales != null && !availableLocales.isEmpty()) {
                showLanguagePopup(((AppCompatActivity) hostContext).findViewById(IdRes.menu_language));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters from the event bus, matching the registration in onResume.
        final BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null) {
            bus.unregister(this);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the item was not added, so that case is skipped.
        if (hostContext.getResources().getBoolean(ConfigBooleans.language_switch_enabled) && hasLanguageSwitch) {
            MenuItem item = menu.findItem(IdRes.menu_language);
            if (item != null) {
                // Visible only with at least two locales; with one or none there is nothing to
                // switch to.
                item.setVisible(availableLocales != null && availableLocales.size() > 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including the first, starts a load before the fragment registers on the
        // bus.
        reload();

        final BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null) {
            bus.register(this);
        }
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_STOREMODEL_KEY, storeModelKey);
        // Only the language code is saved, so any country on currentLocale is lost on restore.
        outState.putString(ARG_STOREMODEL_LOCALE, currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, changeTitle);
        outState.putBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH, hasLanguageSwitch);
        // Locales are saved as language codes; setAvailableLocales rebuilds and re-sorts them.
        outState.putStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST, getLanguageCodes());
        outState.putString(ARG_STOREMODEL_NAME, storeModelName);
        // A retained fragment keeps its layout manager instance, so its state is not parcelled.
        if (!getRetainInstance()) {
            outState.putParcelable(ARG_LAYOUT_MANAGER, layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs restoreState a second time; a null bundle changes nothing.
        restoreState(savedInstanceState);
    }

    public void updateVisibleItems() {
        // Rebinds each attached child's widget view to its own current model; every child's holder
        // must be a WidgetViewHolder, or the cast throws.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            StitchWidgetAdapter.WidgetViewHolder holder = (StitchWidgetAdapter.WidgetViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.getWidgetView().updateModel(holder.getWidgetView().getModel());
        }
    }

    //endregion

    /**
     * Request new data to be loaded.
     */
    @Override
    public void reload() {

        // A locale given in the arguments takes precedence
        if (!TextUtils.isEmpty(argLocale)) {
            // Built from the language code alone, so fr gives language fr with no country.
            currentLocale = new Locale(argLocale);
        }
        // An empty adapter shows the overlay over a cleared error view; when items are shown, the
        // old content stays visible during the load.
        if (adapter.getItemCount() == 0) {
            showContent();
            LoadingOverlay.setLoadingVisible(rootView, true);
        } else {
            LoadingOverlay.setLoadingVisible(rootView, false);
        }

        if (storeService != null) {
            storeService.loadStoreModel(storeModelKey, currentLocale, new StoreModelService.StoreModelCallback() {

                @Override
                public void onLoaded(final Stitch element, final boolean aBoolean, final ConnectionError error) {
                    onStoreModelLoaded(element, aBoolean, error);
                    // Locales are fetched only after a model arrives and only when the language
                    // switch is enabled in config, using the key of the loaded model.
                    if (element != null && hostContext.getResources().getBoolean(ConfigBooleans.language_switch_enabled)) {
                        storeService.loadLocales(element.getKey(), new StoreModelService.LocaleListCallback() {

                            @Override
                            public void onLoaded(final List<Locale> element, final ConnectionError exception) {
                                // The service's list replaces the field and is sorted in place, in
                                // the same order setAvailableLocales uses.
                                availableLocales = element;
                                Collections.sort(availableLocales, new Comparator<Locale>() {
                                    @Override
                                    public int compare(Locale l1, Locale l2) {
                                        return l1.getDisplayLanguage().compareTo(l2.getDisplayLanguage());
                                    }
                                });

                                updateActionBar();
                                // The refresh spinner stops when locale loading ends; without a
                                // locale load it is stopped when the store model loads.
                                swipeRefresh.setRefreshing(false);
                            }

                            @Override
                            public void onError(final ConnectionError exception) {
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onError(final ConnectionError exception) {
                    // handleLoadError clears state only when nothing is shown yet; the spinner
                    // stops in every case.
                    handleLoadError(exception);
                    swipeRefresh.setRefreshing(false);
                }
            });
            // Runs right after the load starts, not when it finishes, so visible widgets redraw
            // with the models they already hold.
            updateVisibleItems();
        }
    }

    /**
     * @return List of the available locale codes.
     */
    private ArrayList<String> getLanguageCodes() {
        // Reverse of setAvailableLocales: keeps only each locale's language, in the current sorted
        // order.
        ArrayList<String> localeCodes = new ArrayList<String>();
        for (Locale local : availableLocales) {
            localeCodes.add(local.getLanguage());
        }
        return localeCodes;
    }

    //region listener
    public interface StoreModelListener {

        /**
         * The name is null when the load failed; the error may also be null when a model loaded.
         */
        void onStoreModelResult(String storeModelKey, String storeModelName, ConnectionError connectionError);

    }
    //endregion

}
