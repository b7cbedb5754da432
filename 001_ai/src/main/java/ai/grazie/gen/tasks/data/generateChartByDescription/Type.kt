/*
 * Holds a short name and a framework name as one serializable value.
 */
package ai.grazie.gen.tasks.data.generateChartByDescription

import kotlinx.serialization.Serializable

/**
 * Equal names give equal instances.
 */
@Serializable
data class Type(val shortName: String, val frameworkName: String)
