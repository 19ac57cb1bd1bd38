package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a removeable layout has finished coming in or going out.
 */
public interface OnAnimationEndListener {
    void onFinishedAppear(View view);

    void onFinishedDisappear(View view);
}
