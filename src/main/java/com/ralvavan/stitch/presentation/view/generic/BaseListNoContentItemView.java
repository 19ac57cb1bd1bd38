/*
 * Shows an icon and a message for an empty list. It picks a no-connection, no-content or
 * server-error look from the device's connectivity and the bound model, and fades in or out when
 * its visibility changes.
 */
package com.ralvavan.stitch.presentation.view.generic;

import resource.ids.ResIds;
import resource.ids.ResStrings;
import resource.ids.ResourceIdGroupC;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.videobanner.ErrorViewModel;
import app.videobanner.ModelBindable;

import com.ralvavan.utils.Internet;

/**
 * A generic layout for the no content view (error, no connection, no result).
 */
public class BaseListNoContentItemView extends FrameLayout implements ModelBindable<ErrorViewModel> {

    @Override
    public void updateModel(ErrorViewModel errorViewModel) {
        // Connectivity is checked live on every bind and takes priority over the model, so an
        // offline device always gets the no-connection icon whatever error the model holds.
        final boolean isNetworkError = !Internet.checkInternetConnection(getContext());
        // A server error needs a non-null model whose error reports isServerError; a null model or
        // null error falls to the no-content case.
        final boolean isServerError = errorViewModel != null && errorViewModel.getError() != null && (errorViewModel.getError() == null || errorViewModel.getError().isServerError());

        String message;

        if (isNetworkError) {
            message = getResources().getString(ResStrings.no_connection);
            iconView.setImageResource(ResourceIdGroupC.ic_android_connection);
        }
        else if (!isServerError)
        {
            message = getResources().getString(ResStrings.no_content);
            iconView.setImageResource(ResourceIdGroupC.ic_file_error);
        }
        else{
            message = getResources().getString(ResStrings.server_error);
            iconView.setImageDrawable(VectorDrawableCompat.create(this.getResources(), ResourceIdGroupC.ic_server_error, this.getContext().getTheme()));
        }

        // A non-empty model message replaces the default text while the icon still follows the
        // chosen case, so offline with a model message shows the connection icon beside the
        // model's text.
        if (errorViewModel != null && !TextUtils.isEmpty(errorViewModel.getMessage())) {
            messageView.setText(errorViewModel.getMessage());
        } else {
            messageView.setText(message);
        }
    }

    /**
     * Both fields are found in onFinishInflate and stay null in edit mode, so updateModel needs
     * inflation to have finished.
     */
    protected ImageView iconView;
    protected TextView messageView;

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        iconView = (ImageView) findViewById(ResIds.iconViewId);
        messageView = (TextView) findViewById(ResIds.messageViewId);
    }

    @Override
    public void setVisibility(int visibility) {
        if (isInEditMode()) {
            super.setVisibility(visibility);
        }
        // The fade runs only when visibility really changes. Showing goes from alpha 0 to 1 with
        // accelerate-decelerate, hiding from 1 to 0 with accelerate, over the platform's medium
        // animation time.
        if (getVisibility() != visibility) {
            boolean show = visibility == VISIBLE;
            BaseInterpolator interpolator = show ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator();
            setAlpha(show ? 0 : 1);
            animate().alpha(show ? 1 : 0).setDuration(getContext().getResources()
                    .getInteger(android.R.integer.config_mediumAnimTime)).setInterpolator(interpolator)
                    .start();
        }
        super.setVisibility(visibility);
    }

}
