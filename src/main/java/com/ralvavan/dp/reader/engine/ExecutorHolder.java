/*
 * Holds four process-wide executors in static fields: three SingleThreadExecutor instances
 * (single, secondary, tertiary) and one MultipleThreadExecutor. If shutdownExecutors has nulled a
 * field, its getter creates a fresh executor before returning it, so callers can keep using the
 * getters after shutdown.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.MultipleThreadExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

public class ExecutorHolder {

    /**
     * Created when the class loads. Read these through the getters rather than directly, because
     * shutdownExecutors sets them to null.
     */
    protected static IExecutor singleExecutor = new SingleThreadExecutor();
    protected static IExecutor secondaryExecutor = new SingleThreadExecutor();
    protected static IExecutor tertiaryExecutor = new SingleThreadExecutor();
    protected static IExecutor multiExecutor = new MultipleThreadExecutor();

    public static IExecutor getTertiaryExecutor() {
        if (tertiaryExecutor == null) {
            tertiaryExecutor = new SingleThreadExecutor();
        }
        return tertiaryExecutor;
    }

    public static IExecutor getSecondaryExecutor() {
        if (secondaryExecutor == null) {
            secondaryExecutor = new SingleThreadExecutor();
        }
        return secondaryExecutor;
    }

    public static IExecutor getMultiExecutor() {
        if (multiExecutor == null) {
            multiExecutor = new MultipleThreadExecutor();
        }
        return multiExecutor;
    }

    public static IExecutor getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = new SingleThreadExecutor();
        }
        return singleExecutor;
    }

    /**
     * Calls clear before terminate on each non-null executor, then nulls all four fields. The next
     * getter call therefore builds a new executor instead of returning a terminated one.
     */
    public static void shutdownExecutors() {
        if (singleExecutor != null) {
            singleExecutor.clear();
            singleExecutor.terminate();
        }
        if (multiExecutor != null) {
            multiExecutor.clear();
            multiExecutor.terminate();
        }
        if (secondaryExecutor != null) {
            secondaryExecutor.clear();
            secondaryExecutor.terminate();
        }
        if (tertiaryExecutor != null) {
            tertiaryExecutor.clear();
            tertiaryExecutor.terminate();
        }
        singleExecutor = null;
        multiExecutor = null;
        secondaryExecutor = null;
        tertiaryExecutor = null;
    }
}
