/*
 * Supplies executors bound to threads: a main executor that posts each command to a Handler on the
 * main looper, and a SerialExecutor wrapped around the given parallel executor. runOnMain hands
 * the command together with this provider to NotificationCleaner.dispatch.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import work.SerialExecutor;

public class MainThreadProvider implements ThreadProvider {
	private final Executor mainExecutor;
	final Handler  mainHandler;
	private final SerialExecutor            serialExecutor;

	public MainThreadProvider(Executor parallelExecutor) {
		this.mainHandler = new Handler(Looper.getMainLooper()) ;
		this.mainExecutor = new Executor() {
			@Override public void execute(Runnable command) {
				mainHandler.post(command);
			}
		};
		serialExecutor = new SerialExecutor(parallelExecutor);
	}

	@Override public Executor getMainExecutor() { return mainExecutor; }

	@Override
	public void runOnMain(Runnable command) {
		NotificationCleaner.dispatch(this,command);
	}

	@Override public SerialExecutor getSerialExecutor() {
		return serialExecutor;
	}

}
