/*
 * Builds continuations that start a suspend block without dispatching it, reaching internal
 * coroutine classes through the suppressed visibility checks. createCoroutineUnintercepted returns
 * a continuation that runs the block on its first resume and passes the result through on the
 * second. intercepted() lets a ContinuationImpl wrap itself with its dispatcher.
 * startCoroutineUninterceptedOrReturn invokes the block at once on the caller's thread. In each
 * builder the continuation type follows whether the context is EmptyCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("IntrinsicsKt")

package intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // All wrappers use the probed completion, so completion is reported through whatever the probe
    // returns.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas build their own state machine through create. The hand-written
    // wrappers below cover any other function object.
    if (this is BaseContinuationImpl) return create(receiver, probeCompletion)
    val context = probeCompletion.context
    // label == 0 when coroutine is not started yet, label = 1 when it was
    return if (context === EmptyCoroutineContext)
        object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        // A continuation resumed with a failure throws here, before the block ever
                        // runs.
                        result.getOrThrow() // rethrow if started with an exception
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)(receiver, this)
                    }
                    // Reached only if the block returned the suspension marker and later resumed
                    // this continuation with its value. A third resume fails with the error below.
                    1 -> {
                        label = 2
                        result.getOrThrow() // this is the result if the block has suspended
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    else
        object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
            private var label = 0

            /**
             * The same three-step state machine as above, but the carried context lets
             * intercepted() wrap it.
             */
            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow() // rethrow if started with an exception
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>)(receiver, this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow() // this is the result if the block has suspended
                    }
                    else -> error("This coroutine had already completed")
                }
        }
}

/**
 * Only ContinuationImpl can supply an intercepted form. Any other continuation, or a null answer,
 * yields this continuation unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this

private class ReturnImmediate(
    completion: Continuation<Any?>
) : RestrictedContinuationImpl(completion) {
    /**
     * Throwing a failure here passes it on to the completion as an exception.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
}

private class ReturnImmediateIntercepted(
    completion: Continuation<Any?>,
    context: CoroutineContext
) : ContinuationImpl(completion, context) {
    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
}

// wraps the completion in a continuation that just hands the result through
private fun createIntercepted(completion: Continuation<Any?>): Continuation<Any?> {
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        ReturnImmediate(completion)
    } else {
        ReturnImmediateIntercepted(completion, context)
    }
}

/**
 * If the block finishes without suspending, its value is returned and completion is not resumed by
 * this call. Otherwise the marker is returned, and the later result reaches completion through the
 * pass-through wrapper.
 */
fun startCoroutineUninterceptedOrReturn(
    block: Function2<Any?, Continuation<Any?>, Any?>,
    receiver: Any?,
    completion: Continuation<Any?>,
) : Any? = block(receiver, createIntercepted(probeCoroutineCreated(completion)))
