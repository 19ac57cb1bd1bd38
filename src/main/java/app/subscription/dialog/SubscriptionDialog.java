/*
 * Shows a subscription list in a bottom sheet sized to the screen. onCreate computes the size and
 * prepares the state callback, and onCreateView inflates the list at that height and sets it up
 * from the fragment arguments. onResume then attaches the sheet behavior, widens the window and
 * expands the sheet. Because the sheet skips the collapsed state and has zero peek height,
 * collapsing it dismisses the dialog.
 */
package app.subscription.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ralvavan.cyneza.view.detailview.subscription.SubscriptionNewListView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import res.ConfigBooleans;
import res.IdRes;
import res.KioskSearchLayouts;

import java.util.ArrayList;

public class SubscriptionDialog extends BottomSheetDialogFragment {

	private int dialogWidth;
	private int dialogHeight;

	private BottomSheetBehavior behavior;
	private int peekHeight;
	private boolean skipCollapsed;

	private BottomSheetBehavior.BottomSheetCallback stateCallback;
	private View rootView;

	/**
	 * Small screens take the full display; large screens use 70 percent of the height, and in
	 * landscape the width is capped at 1800 pixels. For example, a large landscape display of 2560
	 * by 1600 gives 1800 by 1120, and a large portrait display of 1600 by 2560 gives 1600 by 1792.
	 */
	private void computeSize() {
		int orientation = getResources().getConfiguration().orientation;
		boolean isLargeScreen = getResources().getBoolean(ConfigBooleans.is_large_screen);
		Display dpy = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		dpy.getSize(size);

		if (!isLargeScreen) {
			dialogWidth = size.x;
			dialogHeight = size.y;
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				dialogWidth = size.x;
				dialogHeight = (int) (size.y * 0.7);
			} else {
				if (size.x < 1800) {
					dialogWidth = size.x;
				} else {
					dialogWidth = 1800;
				}

				dialogHeight = (int) (size.y * 0.7);
			}
		}
	}

	private void setupBehavior(View view, Dialog theDialog) {
		// The behavior belongs to the sheet container around the inflated view, so this needs the
		// view already attached to the dialog.
		behavior = BottomSheetBehavior.from((View) view.getParent());
		behavior.setPeekHeight(peekHeight);
		behavior.setSkipCollapsed(skipCollapsed);

		// The window gets full height and the computed width, and show() applies the new
		// attributes.
		if (dialogWidth > 0) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(theDialog.getWindow().getAttributes());
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.width = dialogWidth;
			theDialog.getWindow().setAttributes(params);
			theDialog.show();
		}

		if (stateCallback != null) {
			behavior.addBottomSheetCallback(stateCallback);
		}
	}

	private void initBehavior() {
		this.peekHeight = 0;
		this.skipCollapsed = true;
		computeSize();

		stateCallback = new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {

			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				// Reaching the collapsed state closes the dialog instead of leaving a sheet with
				// zero height.
				if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					SubscriptionDialog.this.dismiss();
				}
			}
		};
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which reads dialogHeight for the list height.
		initBehavior();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(KioskSearchLayouts.subscription_dialog, container, false);
		SubscriptionNewListView subscriptionNewListView = (SubscriptionNewListView) rootView.findViewById(IdRes.subscription_list);
		subscriptionNewListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight));

		if (getArguments() != null) {
			String titleId = getArguments().getString("subscription_title_ID_key");
			String fromView = getArguments().getString("subscription_from_view_key");
			ArrayList<String> skuList = getArguments().getStringArrayList("subscription_sku_list_key");

			// A title id takes precedence; the sku list is used only without one, and it is null
			// if that argument is absent.
			if (!TextUtils.isEmpty(titleId)) {
				subscriptionNewListView.setTitleId(titleId);
			} else {
				subscriptionNewListView.setSkuList(skuList);
			}

			if (!TextUtils.isEmpty(fromView)) {
				subscriptionNewListView.setFromView(fromView);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// behavior is assigned in setupBehavior, so setState below depends on this call coming
		// first.
		setupBehavior(rootView, getDialog());
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}
}
