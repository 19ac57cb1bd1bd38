// Stand-in for the newer PDF SDK's pause callback of progressive tasks; see common/Library.
package com.zaltero.sdk.common;

public interface PauseCallback {
    boolean needToPauseNow();
}
