/*
 * Starts coroutines by intercepting a continuation and resuming it with the unit value through
 * resumeCancellableWith. If starting throws, the given completion is resumed with a failure
 * result, and the same throwable is then rethrown to the caller unchecked.
 */
package util.coroutine;

import continuation.Continuation;

import function.Callback2;
import function.Function2;

import kotlin.Result;
import kotlin.ResultKt;

import analytics.AnalyticsTracker;

public abstract class CoroutineStartKt {
    /**
     * The completion sees the failure first. The throw inside the try is then caught and passed to
     * rethrow, so the caller gets the original throwable, or the one resumeWith threw.
     */
    private static final void resumeWithException(Continuation completion, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            // Resumes the given continuation directly rather than building a new coroutine;
            // failures go to completion.
            Continuation c = kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            kotlinx.coroutines.internal.DispatchedContinuationKt.resumeCancellableWith$default(c, Result.constructor_impl(AnalyticsTracker.UNIT), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void createAndStartCoroutine(Callback2 receiver, Continuation continuation) {
        try {
            // The continuation serves as the completion of the new coroutine built from receiver.
            Continuation c = kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(receiver, continuation));
            Result.Companion companion = Result.Companion;
            kotlinx.coroutines.internal.DispatchedContinuationKt.resumeCancellableWith$default(c, Result.constructor_impl(AnalyticsTracker.UNIT), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    public static void startCoroutineWithReceiver$default(Function2 function2, Object obj, Continuation continuation, Callback2 callback2, int i, Object obj2) {
        // Bit 4 of the mask resets callback2: with i = 4 it becomes null, and with i = 0 the
        // caller's value is kept.
        if ((i & 4) != 0) {
            callback2 = null;
        }
        startCoroutineWithReceiver(function2, obj, continuation, callback2);
    }

    /**
     * Unlike the other starters, this one passes onCancellation through to resumeCancellableWith instead of null.
     */
    public static final void startCoroutineWithReceiver(Function2 receiver, Object r, Continuation completion, Callback2 onCancellation) {
        try {
            Continuation c = kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(receiver, r, completion));
            Result.Companion companion = Result.Companion;
            kotlinx.coroutines.internal.DispatchedContinuationKt.resumeCancellableWith(c, Result.constructor_impl(AnalyticsTracker.UNIT), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at the call site as an unchecked type, so checked exceptions pass without
        // a throws clause; the method never returns, and its return type lets callers write throw.
        throw (T) thrown;
    }
}
