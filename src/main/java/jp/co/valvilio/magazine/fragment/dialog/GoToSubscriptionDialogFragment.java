/*
 * Builds an alert dialog with a title, a message and an inflated layout whose link text opens the
 * subscription URL. Tapping the link launches a view intent for that URL, dismisses the dialog and
 * records the tap in analytics.
 */
package jp.co.valvilio.magazine.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvilio.tech.mobile.perf.a.p;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;

public class GoToSubscriptionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_subscription, null);
        ((TextView) content.findViewById(R.id.external_link_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Measured by the performance tracker
                p.d();
                // The finally block hands th back even if opening the page throws.
                int th = p.a(this, "onClick");
                try {
                    openSubscriptionPage(view);
                } finally {
                    p.a(th);
                }
            }

            private void openSubscriptionPage(View v) {
                // getString is qualified with the outer fragment because this code runs inside the
                // anonymous click listener.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(GoToSubscriptionDialogFragment.this.getString(R.string.subscription_url)));

                startActivity(intent);
                // If startActivity throws, for example when no app handles the URL, neither the
                // dismissal nor the tracking below happens.
                dismiss();

                SiteCatalystHelper.trackLinkButton(
                    SiteCatalystHelper.PAGE.GO_TO_SUBSCRIPTION_DIALOG,
                    SiteCatalystHelper.LinkItem.APPLICATION);
            }
        });

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),
                R.style.CommonDialogTheme);
        dialog.setTitle(R.string.error_dialog_title);
        dialog.setMessage(R.string.error_not_subscribed);
        // The OK button has no listener of its own; AlertDialog still dismisses on a tap.
        dialog.setPositiveButton(R.string.ok, null);
        dialog.setView(content);

        AlertDialog d = dialog.create();

        return d;
    }
}
