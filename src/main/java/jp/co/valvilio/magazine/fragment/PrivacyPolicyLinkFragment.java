/*
 * Shows a link that opens the privacy policy in the in-app browser. It also fetches a revision
 * date as plain text through a background task and inserts it into the screen.
 */
package jp.co.valvilio.magazine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.task.AsyncTaskBase;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity;
import jp.co.valvilio.magazine.util.NetworkUtil;

import org.apache.commons.lang.StringUtils;

public class PrivacyPolicyLinkFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_link, container, false);

        View link = view.findViewById(R.id.linkText);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InternalBrowserActivity.createIntent(getContext(), InternalBrowserActivity.PageType.PRIVACY_POLICY));
            }
        });

        final TextView revisionDate = (TextView) view.findViewById(R.id.revisionDate);
        new AsyncTaskBase<String>() {
            @Override
            protected String loadInBackground() {
                // The text returned here becomes the argument of the revision_date format string.
                return NetworkUtil.getInstance().downloadString("https://policy.example/date/jp_utf8.txt");
            }

            @Override
            protected void onPostExecute(String result) {
                // A null or empty download leaves the revision date view with its layout text.
                if (StringUtils.isNotEmpty(result)) {
                    // Uses the application context, so the formatting does not depend on the
                    // fragment still being attached.
                    revisionDate.setText(MagazineApplication.getAppContext().getString(R.string.revision_date, result));
                }
            }
        }.start(new Void[0]);

        return view;
    }
}
