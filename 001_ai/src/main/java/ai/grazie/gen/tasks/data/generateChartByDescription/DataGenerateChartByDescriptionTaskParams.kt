/*
 * Serializable task input in which plottingFramework is optional and defaults to null when
 * omitted.
 */
package ai.grazie.gen.tasks.data.generateChartByDescription

import kotlinx.serialization.Serializable

@Serializable
public data class DataGenerateChartByDescriptionTaskParams(
    val plotDescription: String,
    val dataframe: Dataframe,
    val plottingFramework: String? = null,
)
