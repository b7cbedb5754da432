/*
 * Serializable pair naming one statistic and holding its value as text.
 */
package ai.grazie.gen.tasks.data.generateChart

import kotlinx.serialization.Serializable

@Serializable
data class Statistics(
     val statisticsName: String,
     val statisticsValue: String
)
