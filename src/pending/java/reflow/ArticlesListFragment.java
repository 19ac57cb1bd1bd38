/*
 * Shows a list of articles in a bottom sheet whose title gives the article count. onCreate sizes
 * the sheet for a phone or tablet and looks up the reader theme. onCreateView inflates and themes
 * the list, and onResume attaches the sheet behavior and window width before expanding it.
 * Articles handed to setArticles before the view exists are kept and pushed to the adapter once
 * onCreateView runs. Collapsing or hiding the sheet dismisses the fragment.
 */
package reflow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.DeviceUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import app.theme.model.ThemeEntry;
import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

public class ArticlesListFragment extends BottomSheetDialogFragment {

	public static String TAG = "reflow_nextgen_articles_list_fragment";

	private List<ThemeEntry> articles;

	private int selection;

	private TextView titleView;
	private ImageView icon;
	private LinearLayout container;
	private ReflowArticlesAdapter adapter;

	private View rootView;

	private BottomSheetBehavior behavior;
	private BottomSheetBehavior.BottomSheetCallback sheetCallback;

	// Life cycle related fields
	private UserInterfaceService.Theme theme;
	private UserInterfaceService uiService;

	/**
	 * computeSize sets both in onCreate. maxHeight becomes the root view's height, and maxWidth
	 * becomes the dialog window width, which is applied only when positive.
	 */
	private int maxWidth;
	private int maxHeight;

	public ArticlesListFragment() {
		articles = null;
		selection = -1;
	}

	/**
	 * Tablet examples: portrait 800x1280 gives 800x800, because a height equal to the width fits
	 * the screen. Landscape 1280x800 gives 1024 wide (1280 minus 256) and 560 high. In portrait
	 * the 70% cap applies only when the width exceeds the screen height.
	 */
	private void computeSize() {
		// - Get the device display size
		Point size = DeviceUtils.getDisplaySize(getContext());

		// - If the device is a phone we must fill all the place
		if (DeviceUtils.isPhone(getContext())) {
			maxWidth = size.x;
			maxHeight = size.y;
		}
		// - Or on a tablet the size depends on the orientation
		else {
			// - In portrait, 100% of width and a height equal to the width, at most 70% of the screen height
			if (DeviceUtils.isInPortrait(getContext())) {
				maxWidth = size.x;
				maxHeight = (int) (maxWidth * 1);
				if (maxHeight > size.y) {
					maxHeight = (int) (size.y * 0.7);
				}
			}
			// - In landscape, 80% of width and 70% of height
			else {
				maxWidth = size.x - ((int) (size.x * 0.2));
				maxHeight = (int) (size.y * 0.7);
			}
		}
	}

	private View inflateView(Context ctx, ViewGroup container) {
		View root = LayoutInflater.from(ctx).inflate(LayoutIds.articlesList, container, false);

		this.container = (LinearLayout) root.findViewById(ViewIds.header);

		this.icon = (ImageView) root.findViewById(ViewIds.icon);

		this.titleView = (TextView) root.findViewById(ViewIds.title);

		RecyclerView recycler = (RecyclerView) root.findViewById(ViewIds.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
		recycler.setLayoutManager(layoutManager);
		adapter = new ReflowArticlesAdapter(ctx);
		recycler.setAdapter(adapter);

		// The root takes maxHeight, so computeSize must already have run. onCreate guarantees this
		// by calling setupCallback before onCreateView.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight);
		root.setLayoutParams(params);

		if (theme != null) {
			theme.apply(root);
			icon.setColorFilter(theme.getIconColor());
			this.container.setBackgroundColor(theme.getBackgroundColor());
		}
		return root;
	}

	private void applyBehavior(View root, Dialog dialog) {
		// The behavior belongs to the container the dialog wraps the root in, so root must already
		// be attached to it. That is why this runs from onResume rather than onCreateView.
		behavior = BottomSheetBehavior.from((View) root.getParent());

		if (maxWidth > 0) {
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.width = maxWidth;
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}

		if (sheetCallback != null) {
			behavior.J0(sheetCallback);
		}
	}

	private void setupCallback() {
		computeSize();
		sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				// Collapsed and hidden both dismiss the fragment, so dragging the sheet down
				// closes the list instead of leaving it parked. Other states are ignored.
				switch (newState) {
					case BottomSheetBehavior.STATE_HIDDEN:
					case BottomSheetBehavior.STATE_COLLAPSED:
						dismiss();
						break;
				}
			}
		};
	}

	/**
	 * Runs before onCreateView, so the sizes and theme are ready when the view is inflated. The
	 * host context must implement AVEReaderContext, or the cast throws ClassCastException, and the
	 * theme may be null, which inflateView checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// - Callback setup
		setupCallback();

		// - Looking for UI service and theme
		uiService = (UserInterfaceService) ((AVEReaderContext) getContext()).getService(9);
		theme = uiService.getTheme();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyBehavior(rootView, getDialog());
		// behavior is assigned in applyBehavior on the line above, so that call has to come first.
		behavior.X0(BottomSheetBehavior.STATE_EXPANDED);
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the reader's status bar is hidden, the activity's decor view is switched back to
		// fullscreen as the sheet stops.
		if (!uiService.isStatusBarVisible()) {
			this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	public void setArticles(List<ThemeEntry> themes) {
		this.articles = themes;

		// Before onCreateView the adapter is null, so the list is only stored, and onCreateView
		// calls this again. A null list changes nothing on screen. With 3 articles the count
		// argument is the string "3".
		if (adapter != null && articles != null) {
			titleView.setText(this.getResources().getString(StringRes.articlesCount, "" + this.articles.size()));
			adapter.setItems(articles);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflateView(this.getContext(), container);
		setArticles(articles);
		return rootView;
	}

}
