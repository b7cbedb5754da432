/*
 * Opt-in marker: code using what it annotates gets a warning until it opts in.
 */
package ai.grazie.utils.annotations

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalAPI
