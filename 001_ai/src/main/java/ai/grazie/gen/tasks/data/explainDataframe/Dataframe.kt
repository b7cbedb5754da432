package ai.grazie.gen.tasks.data.explainDataframe

import kotlinx.serialization.Serializable

/** The dataframe a data task is about. */
@Serializable
data class Dataframe(
    val name: String,
    val type: Type,
)
