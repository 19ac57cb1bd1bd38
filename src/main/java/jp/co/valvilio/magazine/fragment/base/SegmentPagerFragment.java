/*
 * Pairs the pager with a row of radio buttons, one per segment id, and keeps both on the same
 * index. Checking a button moves the pager, and selecting a page checks the matching button. The
 * adapter is made in onCreate and returned to the base class when it builds the pager in
 * onViewCreated.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public abstract class SegmentPagerFragment extends BasePagerFragment
        implements CompoundButton.OnCheckedChangeListener {

    protected abstract int[] getSegmentButtonIds();

    protected abstract SegmentPagerAdapter createSegmentAdapter();

    private void selectRadioButton(int position) {
        RadioButton rb = radioButtons.get(position);
        // Detaching the listener while checking stops the change from feeding back into
        // onCheckedChanged and setCurrentItem.
        rb.setOnCheckedChangeListener(null);
        rb.setChecked(true);
        rb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onPageChanged(int position){
        selectRadioButton(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        segmentAdapter = createSegmentAdapter();
    }

    @Override
    protected int getDefaultPosition() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioButtons = new ArrayList<>();
        for (int i = 0; i < getSegmentButtonIds().length; ++i) {
            RadioButton button = (RadioButton) rootView.findViewById(getSegmentButtonIds()[i]);
            // Button i takes page title i, so the adapter needs at least as many items as there
            // are button ids.
            CharSequence buttonText = segmentAdapter.getPageTitle(i);
            button.setText(buttonText);
            button.setOnCheckedChangeListener(this);
            radioButtons.add(button);
        }

        viewPager.setCurrentItem(getInitialPosition());
        selectRadioButton(getInitialPosition());
    }

    @Override
    protected BasePagerAdapter createPagerAdapter() {
        return segmentAdapter;
    }

    protected SegmentPagerAdapter segmentAdapter;


    protected ArrayList<RadioButton> radioButtons;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (int i = 0; i < radioButtons.size(); ++i) {
            RadioButton radioButton = radioButtons.get(i);
            if (buttonView.equals(radioButton)) {
                // Unchecked events are ignored; only the index of the newly checked button moves
                // the pager.
                if (isChecked) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
}
