/*
 * Builds a value from an Android Context and lists the factory classes it depends on.
 */
package app.base;

import android.content.Context;

import java.util.List;

public interface ContextFactory<T> {
    T create(Context context);
    List<Class<? extends ContextFactory<?>>> getDependencies();
}
