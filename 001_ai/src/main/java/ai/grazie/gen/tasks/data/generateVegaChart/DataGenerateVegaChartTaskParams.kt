package ai.grazie.gen.tasks.data.generateVegaChart

import kotlinx.serialization.Serializable

/** Task 'data-generate-vega-chart' parameters. */
@Serializable
data class DataGenerateVegaChartTaskParams(
    val dataframe: Dataframe,
    val plotDescription: String? = null,
)
