package ai.grazie.gen.tasks.code.generateSql

import kotlinx.serialization.Serializable

/** Task 'generate-sql' parameters. */
@Serializable
data class GenerateSqlTaskParams(
    val instruction: String,
    val tableDescription: String? = null,
)
