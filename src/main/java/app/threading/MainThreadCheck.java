/*
 * Executor that can also report whether the current thread is the main one.
 */
package app.threading;

import java.util.concurrent.Executor;

public interface MainThreadCheck extends Executor {

	boolean isMainThread();
}
