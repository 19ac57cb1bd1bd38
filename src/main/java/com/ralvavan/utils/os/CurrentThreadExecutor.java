package com.ralvavan.utils.os;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task at once, on the thread that hands it in.
 */
public class CurrentThreadExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
