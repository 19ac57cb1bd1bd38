// Stand-in for a class of the newer PDF SDK's rights package (com.zaltero.sdk is neither in the
// project nor served; see common/Library), used by RightsManager, whose rights service is itself a
// stand-in that refuses every request (stubs/com/microsoft/rightsmanagement).
package com.zaltero.sdk.rights;

import java.util.concurrent.CountDownLatch;

/** Lets RightsManager wait until the rights service has called back (end) after begin. */
class OperationToken {

    private CountDownLatch latch = new CountDownLatch(0);

    synchronized void begin() {
        latch = new CountDownLatch(1);
    }

    void end() {
        latch.countDown();
    }

    /** Returns early, with the thread's interrupt flag set again, if the thread is interrupted. */
    void waitForEnd() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
