/*
 * Presents the constants returned by getItems as a vertical list in an alert dialog, separated by
 * dividers, with a check mark on the item passed as the current selection. showDialog stores that
 * selection in the arguments and sets the target fragment before showing. onAttach then takes the
 * target as the Listener, and a tap on any row reports that item to it and dismisses the dialog.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.co.valvilio.magazine.R;

public abstract class SelectDialogFragment<T extends Enum> extends DialogFragment {

    public interface Listener<T> {

        /**
         * A selection is made.
         */
        void onItemSelected(T item);
    }

    protected abstract int getItemNameRes(T item);

    protected abstract List<T> getItems();

    /**
     * Taken from the target fragment on attach, so the fragment passed to showDialog must
     * implement Listener.
     */
    private Listener listener;

    private View createItemView(final T item, boolean isSelected) {
        // Inflated with no parent, so the row gets its layout params when it is added to the
        // vertical container.
        View dialogItemView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_item, null);

        dialogItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(item);
                dismiss();
            }
        });

        TextView itemNameTextView = (TextView) dialogItemView.findViewById(R.id.item_name);
        itemNameTextView.setText(getItemNameRes(item));

        // The indicator of the current selection.
        View itemSelectIcon = dialogItemView.findViewById(R.id.item_check);
        itemSelectIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        return dialogItemView;
    }

    /**
     * Create the group view with the items.
     *
     * @return The group view.
     */
    @NonNull
    private View createContentView() {
        LinearLayout rootContentLayout = new LinearLayout(getContext());
        rootContentLayout.setOrientation(LinearLayout.VERTICAL);

        // Reads the arguments set by showDialog, so the dialog must be shown through that method;
        // a null selection leaves every row unchecked.
        Enum currentSelectedItem = ((Enum) getArguments().getSerializable("currentItem"));
        for (int index = 0; index < getItems().size(); index++) {
            Enum item = getItems().get(index);
            // Identity comparison is enough because enum constants are singletons.
            View contentItem = createItemView((T) item, item == currentSelectedItem);
            rootContentLayout.addView(contentItem);

            // A divider follows every row except the last; three items give two dividers.
            if (index != getItems().size() - 1) {
                View dividerLine = createDividerView();
                rootContentLayout.addView(dividerLine);
            }
        }
        return rootContentLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target that does not implement Listener fails here with a ClassCastException.
        this.listener = (Listener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialogTheme);
        builder.setView(createContentView());
        return builder.create();
    }

    /**
     * Show this dialog.
     *
     * @param targetFragment   The target fragment.
     * @param currentSelection Identify the current selection status as the dialog is presented.
     */
    protected void showDialog(FragmentManager fragmentManager, String tag, Fragment targetFragment, T currentSelection) {
        Bundle args = new Bundle();
        // The arguments must be set before show, since onCreateDialog reads them when the dialog
        // is built.
        args.putSerializable("currentItem", currentSelection);
        setArguments(args);
        setTargetFragment(targetFragment, 0);
        super.show(fragmentManager, tag);
    }

    /**
     * Create the horizontal divider for widget group.
     *
     * @return The divider.
     */
    private View createDividerView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_line, null);
    }
}
