package ai.grazie.gen.tasks.data.explainDataframe

import kotlinx.serialization.Serializable

/** Task 'data-explain-dataframe' parameters. */
@Serializable
data class DataExplainDataframeTaskParams(
    val dataframe: Dataframe,
)
