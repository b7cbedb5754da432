/*
 * A serializable pair of start and end bounds for a suppressed range.
 */
package ai.grazie.gec.model.doc

import kotlinx.serialization.Serializable

@Serializable
data class ProblemSuppression(val start: Int, val endExclusive: Int)
