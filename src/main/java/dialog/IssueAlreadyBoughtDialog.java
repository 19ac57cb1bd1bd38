package dialog;

import android.app.AlertDialog;
import android.content.Context;

import res.StringRes;

/**
 * Tells the user that the issue they tried to buy is already theirs (the store answered
 * IssueAlreadyBoughtError).
 */
public class IssueAlreadyBoughtDialog {

    private final Context context;
    private AlertDialog dialog;

    public IssueAlreadyBoughtDialog(Context context) {
        this.context = context;
    }

    public void prepare() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(StringRes.issue_already_bought_title)
                .setMessage(StringRes.issue_already_bought_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Shows the dialog made by {@link #prepare()}.
     */
    public void show() {
        dialog.show();
    }
}
