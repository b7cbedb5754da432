/*
 * Wraps one Dataframe in a data class serializable with kotlinx.serialization.
 */
package ai.grazie.gen.tasks.data.generateChart

import kotlinx.serialization.Serializable

@Serializable
public data class DataGenerateChartTaskParams(
    val dataframe: Dataframe,
)
