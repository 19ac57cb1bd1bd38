package jp.co.valvilio.magazine.view;

import android.app.Dialog;
import android.content.Context;

import jp.co.valvilio.magazine.R;

/**
 * Customized {@link android.app.Dialog} used to show progress of an app operation.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Public constructor to create the custom dialog and set the content view.
     *
     * @param context parent context for the application
     */
    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        // The theme style is passed to the super constructor so it applies before the content view
        // is inflated.
        setContentView(R.layout.dialog_custom_progress); // set the content view
    }

}
