/*
 * Draws a horizontal row of dot buttons, one per page, and marks the dot of the current page. The
 * page count comes from the "size" argument set by newInstance. onCreateView builds the buttons
 * and marks page 0; after that the host calls setCurrentPage as the page changes.
 */
package jp.co.valvilio.magazine.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.valvilio.magazine.R;

public class PageControlFragment extends Fragment {

    private Button[] buttons;
    private int currentPage;

    /**
     * A page control with one dot for each of the given number of pages.
     */
    public static PageControlFragment newInstance(int size) {
        Bundle args = new Bundle();
        args.putInt("size", size);
        PageControlFragment fragment = new PageControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only valid after onCreateView has filled buttons; an index outside 0..size-1 leaves every
     * dot in the "other" style.
     */
    public void setCurrentPage(int i) {
        currentPage = i;

        Drawable current = getResources().getDrawable(R.drawable.page_control_current);
        Drawable other = getResources().getDrawable(R.drawable.page_control_other);
        for (int j = 0; j < buttons.length; j++) {
            buttons[j].setBackgroundDrawable(j == i? current : other);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int size = args.getInt("size");

        Resources res = getResources();
        int childSize = res.getDimensionPixelSize(R.dimen.entry_page_control_size);
        // Half a dot on every side, so adjacent margins add up to one dot; e.g. 20px dots get 10px
        // margins and a 20px gap.
        int margin = childSize / 2;

        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.HORIZONTAL);

        // One LayoutParams object is shared by every button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(childSize, childSize);
        params.setMargins(margin, margin, margin, margin);
        buttons = new Button[size];
        for (int i = 0; i < size; i++) {
            Button button = new Button(getContext());
            button.setLayoutParams(params);
            // Drops the button's default press animation.
            button.setStateListAnimator(null);

            group.addView(button);
            buttons[i] = button;
        }

        // Marks the first page before the host reports any page.
        setCurrentPage(0);

        return group;
    }
}
