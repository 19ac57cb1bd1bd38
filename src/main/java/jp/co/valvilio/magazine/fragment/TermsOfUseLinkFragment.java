/*
 * Shows a terms-of-use link that opens the in-app browser, choosing the B2B terms page when no
 * fragment with the terms_of_use_link id is found in the fragment manager.
 */
package jp.co.valvilio.magazine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity;

/**
 * Fragment to show terms of use hyper link.
 */
public class TermsOfUseLinkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_of_use_link, container, false);
        // With no fragment manager, the link gets no click handler.
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.terms_of_use_link);
            // The B2B page is chosen when the lookup finds nothing; the flag is fixed here and
            // captured by the click listener.
            final boolean isB2b = (fragment == null);
            setupLinkClick(view, isB2b);
        }
        return view;
    }

    private void setupLinkClick(View view, final boolean isB2b) {
        view.findViewById(R.id.linkText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(InternalBrowserActivity.createIntent(getContext(), isB2b
                        ? InternalBrowserActivity.PageType.B2B_TERMS_OF_USE
                        : InternalBrowserActivity.PageType.TERMS_OF_USE));
            }
        });
    }
}
