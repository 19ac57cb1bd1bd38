/*
 * Loads one stitch through StoreModelService and shows its widgets in a vertical RecyclerView with
 * sticky headers, pull-to-refresh and an error view. The stitch key comes from arguments, saved
 * state or an XML attribute. reload issues a request on every resume and on every pull. Its
 * callbacks go to onContentLoaded or onLoadFailed, which switch between list and error views, feed
 * the adapter and notify the LoadListener. The layout manager and adapter live in fields that
 * outlive the view, so onDestroyView detaches them and onCreateView reuses them. Methods that
 * touch views assume onCreateView has run.
 */
package app.stitch2;

import resource.ids.LayoutRes;
import resource.ids.ResIds;
import res.StringRes;
import resource.ids.Styleables;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.graphics.LoadingOverlay;
import app.videobanner.ErrorViewModel;
import app.widget3.StitchWidgetAdapter;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import presenter.StitchPresenter;
import scroll.StickyHeaderHost;
import app.store.service.StoreModelService;
import tracking.Tracker;

import java.util.List;
import java.util.Locale;

public class StitchFragment extends Fragment implements Reloadable {
    /**
     * Told the outcome of each load; displayName is null when the load failed with no stitch.
     */
    public interface LoadListener {
        void onLoadResult(String stitchKey, String displayName, ConnectionError error);
    }

    private String stitchKey;
    private String stitchName;
    private String initialLanguage;

    private StoreModelService stitchService;

    private RecyclerViewVertical recyclerView;

    private BaseListNoContentItemView noContentView;

    private LinearLayoutManager layoutManager;

    private StitchWidgetAdapter adapter;

    private RecyclerView.AdapterDataObserver headerObserver;

    private ViewGroup rootView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Language sent with each request; it is replaced from arguments, saved state or the loaded
     * stitch.
     */
    private Locale locale = Locale.getDefault();

    /**
     * Taken from the inflated root view and used for error strings, so showError needs
     * onCreateView to have run.
     */
    private Context context;

    private LoadListener listener;

    public static StitchFragment newInstance(String stitchKey, String language) {
        StitchFragment fragment = new StitchFragment();
        fragment.setArguments(createArguments(stitchKey, language));
        return fragment;
    }

    /**
     * These keys are shared with onSaveInstanceState, so onCreate and restoreState read the same
     * names.
     */
    private static Bundle createArguments(String stitchKey, String language) {
        Bundle arguments = new Bundle();

        arguments.putString("ARG_STITCH_KEY", stitchKey);
        arguments.putString("ARG_STITCH_LANGUAGE", language);

        return arguments;
    }

    private void showError(ConnectionError connectionError) {
        // Skipped while detached or being removed. noContentView and context are used unchecked
        // and are set in onCreateView.
        if (!isDetached() && !isRemoving()) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.INVISIBLE);
            }

            noContentView.setVisibility(View.VISIBLE);

            ErrorViewModel errorModel = new ErrorViewModel();

            // No-session and bad-parameter failures get a specific string plus the error. Other
            // failures pass only the error. A null or successful error gets the generic contact
            // string.
            if (connectionError != null && !ConnectionError.isSuccess(connectionError)) {
                if (ConnectionError.ConnectionErrorType.NoSessionError == connectionError.getType()) {
                    errorModel.setMessage(this.context.getResources().getString(StringRes.player_no_session_dialog_message));
                    errorModel.setError(connectionError);
                }
                else if (ConnectionError.ConnectionErrorType.BadParameterError == connectionError.getType()) {
                    errorModel.setError(connectionError);
                    errorModel.setMessage(context.getResources().getString(StringRes.player_store_error_bad_params));
                }
                else {
                    errorModel.setError(connectionError);
                }
            }
            else {
                errorModel.setMessage(context.getResources().getString(StringRes.error_contact_us_error));
            }

            noContentView.updateModel(errorModel);
        }
    }

    private void showContent() {
        // Unlike showError, only the detached state is checked here.
        if (!isDetached()) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            noContentView.setVisibility(View.GONE);
        }
    }

    private void onLoadFailed(ConnectionError error) {
        // Acts only when the list is empty, so earlier content stays visible after a failed
        // refresh.
        if (adapter.getItems().size() == 0) {
            if (listener != null) {
                listener.onLoadResult(stitchKey, null, error);
            }
            showError(error);
            LoadingOverlay.setLoadingVisible(rootView, false);
        }
    }

    private void onContentLoaded(Stitch stitch, ConnectionError error) {
        // The adapter is null before the first onCreateView; the result is then dropped and the
        // overlay left as is.
        if (adapter == null) {
            return;
        }

        if (stitch != null) {
            if (listener != null) {
                listener.onLoadResult(stitchKey, stitch.getDisplayName(), error);
            }

            final List<StitchWidgetInterface> items = stitch.getWidgetsInterfaces();

            // A null or empty widget list shows the error view, even though the listener already
            // got the stitch's name.
            if (items != null && !items.isEmpty()) {
                showContent();
            } else {
                showError(error);
            }

            // An empty list still replaces the adapter's items; only a null list leaves them.
            if (items != null) {
                adapter.updateWidgets(items);
            }

            stitchName = stitch.getDisplayName();

            // Later requests use the stitch's language with an empty country, unless reload resets
            // it from initialLanguage.
            locale = new Locale(stitch.getLocale(), "");
        }
        else if (adapter.getItems().size() == 0) {
            if (error != null && (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError ||
                    error.getType() == ConnectionError.ConnectionErrorType.NoSessionError ||
                    error.getType() == ConnectionError.ConnectionErrorType.BadParameterError)) {
                showError(error);
            }
        }

        // Reached on every path except the null-adapter return.
        LoadingOverlay.setLoadingVisible(rootView, false);
    }

    private void refreshVisibleItems() {
        // Reapplies each attached item view's current model so visible widgets redraw. Every child
        // is cast to WidgetViewHolder.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            StitchWidgetAdapter.WidgetViewHolder wvh = (StitchWidgetAdapter.WidgetViewHolder) recyclerView.h0(recyclerView.getChildAt(i));

            wvh.getItemView().updateModel(wvh.getItemView().getModel());
        }
    }

    @Override
    public void reload() {
        // A non-empty argument language overrides, on every reload, any locale from saved state or
        // the last stitch.
        if (!TextUtils.isEmpty(initialLanguage)) {
            locale = new Locale(initialLanguage);
        }

        // With an empty list, showContent hides an earlier error and the overlay stays until a
        // callback clears it. With items, the old list stays visible during the refresh.
        if (adapter.getItemCount() == 0) {
            showContent();
            LoadingOverlay.setLoadingVisible(rootView, true);
        } else {
            LoadingOverlay.setLoadingVisible(rootView, false);
        }

        if (stitchService != null) {
            stitchService.loadStoreModel(stitchKey, locale, new StoreModelService.StoreModelCallback() {
                @Override
                public void onLoaded(Stitch stitch, boolean flag, ConnectionError connectionError) {
                    onContentLoaded(stitch, connectionError);
                    // Both callbacks stop the refresh spinner, whether or not a pull started it.
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onError(ConnectionError connectionError) {
                    onLoadFailed(connectionError);
                    swipeRefresh.setRefreshing(false);
                }
            });
            // Runs as soon as the request is issued, before any result, so it redraws the models
            // already held.
            refreshVisibleItems();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved key is used only when no key came from arguments or XML.
            if (savedInstanceState.containsKey("ARG_STITCH_KEY")) {
                if (TextUtils.isEmpty(stitchKey)) {
                    stitchKey = savedInstanceState.getString("ARG_STITCH_KEY");
                }
            }

            // Overwritten each time; becomes null when the bundle lacks it.
            stitchName = savedInstanceState.getString("ARG_STITCH_NAME", null);

            String language = savedInstanceState.getString("ARG_STITCH_LANGUAGE", null);
            if (!TextUtils.isEmpty(language)) {
                locale = new Locale(language, "");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialLanguage is kept apart from locale so reload can reapply it.
        if (getArguments() != null) {
            stitchKey = getArguments().getString("ARG_STITCH_KEY");
            initialLanguage = getArguments().getString("ARG_STITCH_LANGUAGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stitchService = ServiceLocator.getInstance().getService(StoreModelService.class);

        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(LayoutRes.view_stitch_v2, container, false);
        setHasOptionsMenu(true);

        context = rootView.getContext();

        noContentView = (BaseListNoContentItemView) rootView.findViewById(ResIds.vSTLV2_no_content);

        // Created once per fragment instance and reused when the view is rebuilt. Saved scroll
        // state applies only to a freshly created layout manager.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.f3(true);

            if (savedInstanceState != null && savedInstanceState.containsKey("ARG_LAYOUT_MANAGER")) {
                layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("ARG_LAYOUT_MANAGER"));
            }
        }

        if (adapter == null) {
            adapter = new StitchWidgetAdapter(getActivity());
        }

        // The activity becomes presenter and load listener only if it implements those types;
        // onDestroyView clears both.
        if (getActivity() instanceof StitchPresenter) {
            bindListener((StitchPresenter) getActivity());
        }

        if (getActivity() instanceof LoadListener) {
            setListener((LoadListener) getActivity());
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResIds.vSTLV2_swipe_to_refresh);
        // Pull-to-refresh calls invalidate on the service and disables the shared Tracker before
        // reloading.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (stitchService != null) {
                    stitchService.invalidate();
                }

                Tracker.instance.setEnabled(false);

                reload();
            }
        });

        RecyclerViewVertical recyclerViewVertical = (RecyclerViewVertical) rootView.findViewById(ResIds.vSTLV2_recyclerview);

        recyclerViewVertical.setLayoutManager(layoutManager);
        recyclerViewVertical.setAdapter(adapter);
        recyclerView = recyclerViewVertical;

        // The decoration draws headers into the stickyContainer view. The observer below resets it
        // and the scroll listener redraws it.
        final StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);

        decor.setCallback((StickyHeaderContainer) rootView.findViewById(ResIds.stickyContainer));
        recyclerView.i(decor, 0);

        headerObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void a() {
                decor.reset();
            }
        };
        // Kept in a field so onDestroyView can unregister it from the adapter, which outlives this
        // view.
        adapter.registerAdapterDataObserver(headerObserver);

        // Also runs in onViewStateRestored, so saved values are applied twice.
        restoreState(savedInstanceState);

        if (adapter.getItemCount() == 0) {
            LoadingOverlay.setLoadingVisible(rootView, true);
        } else {
            LoadingOverlay.setLoadingVisible(rootView, false);
        }

        recyclerView.l(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Headers are redrawn before child views receive the scroll deltas.
                decor.drawHeaders(recyclerView, null);
                dispatchScroll(recyclerView, dx, dy);
            }
        });

        return rootView;
    }

    private void dispatchScroll(RecyclerView recyclerView, int dx, int dy) {
        // Walks the inclusive range from z2() to D2() and forwards the recycler height and deltas
        // to children that implement StickyHeaderHost. Other children are skipped.
        final int firstPosition = layoutManager.z2();
        final int lastPosition = layoutManager.D2();

        for (int i = firstPosition; i <= lastPosition; ++i) {
            final View child = layoutManager.d0(i);

            if (child instanceof StickyHeaderHost) {
                final StickyHeaderHost host = (StickyHeaderHost) child;

                host.onParentScrolled(recyclerView.getHeight(), dx, dy);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered because the adapter survives the view.
        if (headerObserver != null) {
            adapter.unregisterAdapterDataObserver(headerObserver);
            headerObserver = null;
        }

        // Layout manager and adapter are detached so the next view can attach them again.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        // Clears the adapter's presenter and the load listener; onCreateView sets them again.
        bindListener(null);
        setListener(null);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray typedArray = null;

        try {
            // Reads the key from the stitch_key attribute. An empty value is thrown, caught and
            // logged, leaving the previous key. The array is recycled in finally on both paths.
            typedArray = context.obtainStyledAttributes(attrs, Styleables.StitchView);

            CharSequence stitchKey = typedArray.getText(Styleables.StitchView_stitch_key);

            if (TextUtils.isEmpty(stitchKey)) {
                throw new IllegalArgumentException("missing stitchKey attribute");
            }

            this.stitchKey = stitchKey.toString();
        } catch (IllegalArgumentException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "StitchFragment", "Can not inflate the Stitch view", e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a new request on every resume, not only the first.
        reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("ARG_STITCH_KEY", stitchKey);
        // Saves the current locale's language, which may come from the loaded stitch rather than
        // the arguments.
        outState.putString("ARG_STITCH_LANGUAGE", locale.getLanguage());
        outState.putString("ARG_STITCH_NAME", stitchName);

        // Layout manager state is saved only for non-retained instances; a retained fragment keeps
        // it in the field.
        if (!getRetainInstance()) {
            outState.putParcelable("ARG_LAYOUT_MANAGER", layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreState(savedInstanceState);
    }

    private void bindListener(final StitchPresenter listener) {
        if (adapter != null) {
            adapter.setPresenter(listener);
        }
    }

    private void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
