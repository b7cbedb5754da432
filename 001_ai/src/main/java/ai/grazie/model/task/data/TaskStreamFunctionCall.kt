/*
 * Serializable task stream item carrying function call content and an optional name.
 */
package ai.grazie.model.task.data

import kotlinx.serialization.Serializable

@Serializable
public data class TaskStreamFunctionCall(
    val name: String? = null,
    public override val content: String,
) : TaskStreamData()
