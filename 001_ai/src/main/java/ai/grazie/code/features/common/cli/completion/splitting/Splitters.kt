/*
 * Ends a sequence once the current thread is interrupted.
 */
package ai.grazie.code.features.common.cli.completion.splitting

fun <T> Sequence<T>.takeUntilInterruption() = this.takeWhile { !Thread.currentThread().isInterrupted }
