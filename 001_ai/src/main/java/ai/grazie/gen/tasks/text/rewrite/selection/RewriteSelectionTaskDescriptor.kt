/*
 * Turns rewrite-selection parameters into a TaskCallData under a fixed task name, encoding them
 * with the default Json instance into a JSON object that becomes the call's data holder.
 */
package ai.grazie.gen.tasks.text.rewrite.selection

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object RewriteSelectionTaskDescriptor : TaskNameDescriptor {
  override val name: TaskName = TaskName("rewrite-selection")
  
  public fun createCallData(parameters: RewriteSelectionTaskParams): TaskCallData {
    val serializedParams = Json.encodeToJsonElement(RewriteSelectionTaskParams.serializer(), parameters)
    // Any encoding other than an object throws IllegalStateException here, so returned call data
    // is always object-shaped.
    check(serializedParams is JsonObject) {
      "Serialized `RewriteSelectionTaskParams` is not a JsonObject"
    }
    return TaskCallData(name, serializedParams.asDataHolder())
  }
}
