/*
 * Serializable column record with a required name and an optional type that defaults to null.
 */
package ai.grazie.gen.tasks.data.generateChartByDescription

import kotlinx.serialization.Serializable

@Serializable
public data class Column(
    val name: String,
    val type: String? = null,
)
