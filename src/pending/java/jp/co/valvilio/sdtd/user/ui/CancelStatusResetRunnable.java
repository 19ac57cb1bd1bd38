/*
 * Runnable that, when run, returns a status handler's display to its idle icon, text and colour.
 * It holds only that handler.
 */
package jp.co.valvilio.sdtd.user.ui;

import jp.co.valvilio.sdtd.user.ui.StatusDialogFragment.StatusHandler;

final class CancelStatusResetRunnable implements Runnable {

  private final StatusHandler statusHandler;

  private CancelStatusResetRunnable(StatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }

  public static Runnable create(StatusHandler statusHandler) {
    return new CancelStatusResetRunnable(statusHandler);
  }

  @Override
  public void run() {
    statusHandler.showIdle();
  }
}
