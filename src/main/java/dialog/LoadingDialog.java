package dialog;

import android.app.ProgressDialog;
import android.content.Context;

import res.StringRes;

/**
 * Indeterminate "please wait" dialog of the store's purchase rows: made by {@link #prepare()},
 * shown by {@link #show()}.
 */
public class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void prepare() {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage(context.getString(StringRes.loading_message));
    }

    public void show() {
        dialog.show();
    }
}
