package ai.grazie.gen.tasks.data.generateChart

import kotlinx.serialization.Serializable

/** The dataframe a chart is made of, with its statistics. */
@Serializable
data class Dataframe(
    val name: String,
    val type: Type,
    val statistics: List<Statistics> = emptyList(),
)
