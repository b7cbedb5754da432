/*
 * String constants naming the two completion profiles, Always and Moderate.
 */
package ai.grazie.nlc

object CompletionProfile {
    const val Always: String = "Always"
    const val Moderate: String = "Moderate"
}
