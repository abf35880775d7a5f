/*
 * Coroutine context element registered under CoroutineExceptionHandler.Key whose handler discards
 * every exception it receives. Installing it in a context means uncaught coroutine failures reach
 * this handler and produce no effect.
 */
package coroutine;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class EmptyExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    private volatile Object _preHandler = this;

    public EmptyExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    // Exceptions are ignored.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {}
}
