/*
 * Builds and shows AlertDialogs of three kinds: a one-button message, a yes/no question, and an
 * HTML page in a WebView. The message and question builders share one pattern. -1 for the icon,
 * and for the theme in showSimpleDialog, leaves the builder default. Button clicks and
 * cancellation (back key or a touch outside) are passed to a caller callback. The question builder
 * takes either a text message or, when the message is null, a View passed as userTag;
 * metaDataDialogue uses this to show a custom input view. Only showSimpleDialog moves itself to
 * the UI thread; the other methods build and show the dialog on the calling thread.
 */
package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;

public class DialogUtils
{
    /**
     * Receives the outcome of a question dialog: dialogResponse gets true for the positive button
     * and false for the negative, and dialogCancelled fires on back key or outside touch; both
     * hand back the userTag given when the dialog was shown.
     */
    public interface SimpleQuestionListener
    {
        void dialogResponse(boolean pPositive, Object userTag);

        void dialogCancelled(Object userTag);
    }

    /**
     * <p>
     * Shows a simple message dialog with the default theme.
     * </p>
     *
     * @param pContext
     *            The context of the dialog

     */
    public static void showSimpleDialog(
        Context pContext,
        int icon, 
        String pTitle, 
        String pMessage, 
        Runnable pOnClose)
    {
        // Passes -1 as the theme, which makes the worker below use the one-argument Builder and so
        // the context's default dialog theme.
        showSimpleDialog(pContext, -1,
                icon, pTitle, pMessage, pOnClose);
    }
    
    public static void showSimpleDialog(
        final Context pContext,
        final int pDialogTheme,
        final int pIcon,
        final String pTitle,
        final String pMessage,
        final Runnable pOnCloseRunnable)
    {
        // All dialog building is wrapped in a Runnable so it can be posted to the UI thread when
        // the context is an Activity.
        Runnable r = new Runnable()
        {
            @SuppressLint("NewApi")
            public void run()
            {
                AlertDialog.Builder builder;
                
                // -1 is a sentinel for no explicit theme; any other value is passed to the Builder
                // as a theme resource id.
                if (pDialogTheme != -1)
                {
                    builder = new AlertDialog.Builder(pContext, pDialogTheme);
                }
                else
                {
                    builder = new AlertDialog.Builder(pContext);
                }
                builder.setCancelable(true);
                if (pIcon != -1)
                {
                    builder.setIcon(pIcon);
                }
                if (pTitle != null)
                {
                    builder.setTitle(pTitle);
                }
                builder.setMessage(pMessage);
                // OK and cancel both call pOnCloseRunnable, so the caller gets the same close
                // callback for either way the user leaves the dialog.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich)
                    {
                        if (pOnCloseRunnable != null)
                        {
                            pOnCloseRunnable.run();
                        }
                    }
                });
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (pOnCloseRunnable != null)
                        {
                            pOnCloseRunnable.run();
                        }
                    }
                });
                // setCanceledOnTouchOutside is applied to the shown dialog, so a touch outside it
                // counts as a cancel and reaches the cancel listener above.
                builder.show().setCanceledOnTouchOutside(true);
            }
        };
        
        // runOnUiThread runs the Runnable at once when already on the UI thread and queues it
        // otherwise; for a non-Activity context the dialog is built synchronously on the calling
        // thread.
        if (pContext instanceof Activity)
        {
            ((Activity)pContext).runOnUiThread(r);
        }
        else
        {
            r.run();
        }
    }

    /**
     * <p>
     * Shows a question dialog using the given theme.
     * </p>
     *
     * @param pContext
     *            the context of the dialog
     * @param pIcon
     *            the icon of the dialog
     * @param pTitle
     *            the title of the dialog
     * @param pMessage
     *            the message
     * @param pListener
     *            the listener run when the user press yes or no
     * @return the dialog
     */
    @SuppressLint("InlinedApi")
    public static AlertDialog showSimpleQuestionDial(
            final Context pContext, 
            final int pDialogTheme,
            final int pIcon, 
            final String pTitle, 
            final String pMessage, 
            final String pPositiveLabel,
            final String pNegativeLabel,
            final SimpleQuestionListener pListener,
            final Object userTag)
    {
        // Unlike showSimpleDialog, the theme is always passed to the Builder here, with no -1
        // check.
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext, pDialogTheme);
        builder.setCancelable(true);
        if (pIcon != -1)
        {
            builder.setIcon(pIcon);
        }
        builder.setTitle(pTitle);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (pListener != null)
                {
                    pListener.dialogCancelled(userTag);
                }
            }
        });
        // Content is the message when one is given; otherwise userTag must be a View, which
        // becomes the dialog body. Any other combination throws before the dialog is shown, e.g.
        // pMessage null with a String userTag.
        if (pMessage != null)
        {
            builder.setMessage(pMessage);
        }
        else
        {
            if (userTag instanceof View)
            {
                builder.setView((View)userTag);
            }
            else
            {
                throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial "
                    + " (question == null and userTag not instanceof View)");
            }
        }
        
        // A null negative label gives a single-button dialog; the positive button is always added.
        if (pNegativeLabel != null)
        {
            builder.setNegativeButton(pNegativeLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface pDialog, int pWhich)
                {
                    // The dialog is dismissed before the listener is called, so a listener that
                    // opens another dialog does so after this one is closing.
                    pDialog.dismiss();
                    if (pListener != null)
                    {
                        pListener.dialogResponse(false, userTag);
                    }
                }
            });
        }
        
        builder.setPositiveButton(pPositiveLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface pDialog, int pWhich)
            {
                pDialog.dismiss();
                if (pListener != null)
                {
                    pListener.dialogResponse(true, userTag);
                }
            }
        });
        
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }
    
    /**
     * <p>
     * Shows a question dialog with the default theme.
     * </p>
     *
     * @param pContext
     *            the context of the dialog
     * @param pIcon
     *            the icon of the dialog
     * @param pTitle
     *            the title of the dialog
     * @param pMessage
     *            the message
     * @param pPositiveLabel
     *            the positive label
     * @param pNegativeLabel
     *            the negative label
     * @param pListener
     *            the listener run when the user press yes or no
     */
    public static void showSimpleQuestionDial(
        Context pContext, 
        int pIcon, 
        String pTitle, 
        String pMessage, 
        String pPositiveLabel,
        String pNegativeLabel,
        SimpleQuestionListener pListener)
    {
        // Forwards to the default-theme overload with userTag null, so pMessage must be non-null
        // or that overload throws; the returned dialog is discarded.
        showSimpleQuestionDial(
            pContext, pIcon, pTitle, pMessage, pPositiveLabel, pNegativeLabel, pListener, null);
    }
    
    /**
     * <p>
     * Shows a question dialog with the default theme.
     * </p>
     *
     * @param userTag
     *            anything you want (passed back through listener)
     * @return the dialog
     */
    public static AlertDialog showSimpleQuestionDial(
        final Context pContext, 
        final int pIcon, 
        final String pTitle, 
        final String pMessage, 
        final String pPositiveLabel,
        final String pNegativeLabel,
        final SimpleQuestionListener pListener,
        final Object userTag)
    {
        // Same flow as the themed overload above, but the one-argument Builder gives the context's
        // default dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        builder.setCancelable(true);
        if (pIcon != -1)
        {
            builder.setIcon(pIcon);
        }
        builder.setTitle(pTitle);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (pListener != null)
                {
                    pListener.dialogCancelled(userTag);
                }
            }
        });
        if (pMessage != null)
        {
            builder.setMessage(pMessage);
        }
        else
        {
            if (userTag instanceof View)
            {
                builder.setView((View)userTag);
            }
            else
            {
                throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial "
                    + " (question == null and userTag not instanceof View)");
            }
        }
        
        if (pNegativeLabel != null)
        {
            builder.setNegativeButton(pNegativeLabel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface pDialog, int pWhich)
                {
                    pDialog.dismiss();
                    if (pListener != null)
                    {
                        pListener.dialogResponse(false, userTag);
                    }
                }
            });
        }
        
        builder.setPositiveButton(pPositiveLabel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface pDialog, int pWhich)
            {
                pDialog.dismiss();
                if (pListener != null)
                {
                    pListener.dialogResponse(true, userTag);
                }
            }
        });
        
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }

    public static void createHtmlDialog(Context pContext, String pTitle, int pHtmlContentId) throws IOException
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        WebView webView = new WebView(pContext);
        // The raw resource is read synchronously; an IOException from ResourceUtils propagates
        // before any dialog is shown.
        webView.loadDataWithBaseURL(null, ResourceUtils.loadRawResourceString(pContext.getResources(), pHtmlContentId),
            "text/html", "utf-8", null);
        builder.setView(webView);
        builder.setTitle(pTitle);
        // A null listener on OK means the button only closes the dialog.
        builder.setPositiveButton("OK", null);

        AlertDialog holoDialog = builder.show();
        holoDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * ask for user data
     *
     * @param pContext
     * @param pView view shown as the dialog content
     * @param pHelpText used as the dialog title
     * @param pLabelForInput used as the positive button label
     * @param pTextForOK used as the negative button label
     */
    public static void metaDataDialogue(
        Context pContext, 
        View pView, 
        String pHelpText, 
        String pLabelForInput, 
        String pTextForOK, 
        DialogUtils.SimpleQuestionListener pListener)
    {
        // Passing null as the message forces the View branch, so pView becomes the dialog body and
        // is also handed back to the listener as userTag.
        Dialog dia = showSimpleQuestionDial(pContext, 
            -1, 
            pHelpText, 
            null, 
            pLabelForInput, 
            pTextForOK, 
            pListener, 
            pView);
        // The window is available because showSimpleQuestionDial has already shown the dialog;
        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, so input fields in
        // pView stay visible.
        dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
