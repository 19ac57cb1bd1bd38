/*
 * Adds no methods, so an ExecutorService implementing it gains only this type name.
 */
package app.async;

import java.util.concurrent.ExecutorService;

public interface HandlerExecutor extends ExecutorService
{
}
