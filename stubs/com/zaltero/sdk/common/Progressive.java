// Stand-in for the newer PDF SDK's progressive task (parse or render resumed step by step); see
// common/Library. No engine stands behind it: resuming fails.
package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;

public class Progressive {

    public static final int e_Error = 0;
    public static final int e_ToBeContinued = 1;
    public static final int e_Finished = 2;

    Progressive() {
    }

    public int resume() throws PDFException {
        throw new PDFException(Library.e_ErrNoEngine);
    }
}
