package ai.grazie.gen.tasks.data.generateVegaChart

import kotlinx.serialization.Serializable

/** The dataframe a data task is about. */
@Serializable
data class Dataframe(
    val name: String,
    val type: Type,
)
