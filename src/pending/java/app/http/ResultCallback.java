/*
 * Declares a single callback that receives a reflow result.
 */
package app.http;

import reflow.ReflowResult;

public interface ResultCallback {

    void onResult(ReflowResult result);
}
