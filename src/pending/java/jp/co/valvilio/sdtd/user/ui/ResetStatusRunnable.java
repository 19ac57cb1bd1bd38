/*
 * Runnable posted with a delay after a temporary status message. When it runs, it returns the
 * handler's display to the idle status.
 */
package jp.co.valvilio.sdtd.user.ui;

import jp.co.valvilio.sdtd.user.ui.StatusDialogFragment.StatusHandler;

final class ResetStatusRunnable implements Runnable {

  private final StatusHandler statusHandler;

  private ResetStatusRunnable(StatusHandler statusHandler) {
    this.statusHandler = statusHandler;
  }

  public static Runnable create(StatusHandler statusHandler) {
    return new ResetStatusRunnable(statusHandler);
  }

  @Override
  public void run() {
    statusHandler.showIdle();
  }
}
