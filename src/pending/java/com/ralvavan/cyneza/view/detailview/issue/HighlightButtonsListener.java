package com.ralvavan.cyneza.view.detailview.issue;

import buttons.ButtonState;
import kiosk2.IssueKioskCallbacks;

/**
 * Actions of the issue highlight buttons; the ones taking ButtonState receive the state the button
 * was in.
 */
public interface HighlightButtonsListener extends IssueKioskCallbacks.IssueResultCallback {
    void onBuy(ButtonState buttonState);

    void onCancel();

    void onDownload(ButtonState buttonState);

    void onOpen(ButtonState buttonState);

    void onPause(ButtonState buttonState);

    void onRetry();

    void onStop();

    void onUpgrade(ButtonState currentState, ButtonState buttonState);

    void onRead();

    void onSubscribe();

    void onReplace(ButtonState currentButtonState, ButtonState buttonState);
}
