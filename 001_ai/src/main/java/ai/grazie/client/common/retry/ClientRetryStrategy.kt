package ai.grazie.client.common.retry

import ai.grazie.utils.mpp.time.Duration
import kotlinx.coroutines.delay

/** How long to wait before retry number n (from 0). */
fun interface ClientRetryStrategy {
    fun delayBefore(attempt: Int): Duration

    /**
     * exponential caps the shift at 20, so 1 shl never overflows and the delay stops growing at
     * interval times 1,048,576. With 100 ms the delays are 100, 200, 400 ms.
     */
    companion object {
        /** Waits [interval], then twice as long each time. */
        fun exponential(interval: Duration) = ClientRetryStrategy { attempt -> interval * (1 shl attempt.coerceAtMost(20)) }
        fun constant(interval: Duration) = ClientRetryStrategy { interval }
    }
}

/**
 * Runs [action], and again after the [strategy]'s delay while it throws an error that [predicate]
 * accepts, at most [maxRetries] more times.
 */
suspend fun <T> withRetry(
    maxRetries: Int,
    strategy: ClientRetryStrategy,
    predicate: (Throwable) -> Boolean,
    action: suspend () -> T,
): T {
    var attempt = 0
    while (true) {
        try {
            return action()
        } catch (e: Throwable) {
            // The last error is rethrown once maxRetries retries are spent or predicate rejects
            // it. With maxRetries 0, action runs once.
            if (attempt >= maxRetries || !predicate(e)) throw e
            // The wait is delay, so cancelling the coroutine ends it.
            delay(strategy.delayBefore(attempt).millis)
            attempt++
        }
    }
}
