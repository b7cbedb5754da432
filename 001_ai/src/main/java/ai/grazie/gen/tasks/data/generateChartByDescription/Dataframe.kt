package ai.grazie.gen.tasks.data.generateChartByDescription

import kotlinx.serialization.Serializable

/** The dataframe a chart is made of, with its columns. */
@Serializable
data class Dataframe(
    val name: String,
    val type: Type,
    val columns: List<Column> = emptyList(),
)
