/*
 * Builds TaskCallData for the text-split-actionable-items task by encoding the parameters with the
 * default Json instance into a JSON object and wrapping it as a data holder.
 */
package ai.grazie.gen.tasks.text.splitActionableItems

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextSplitActionableItemsTaskDescriptor : TaskNameDescriptor {
  override val name: TaskName = TaskName("text-split-actionable-items")

  public fun createCallData(parameters: TextSplitActionableItemsTaskParams): TaskCallData {
    val serializedParams = Json.encodeToJsonElement(TextSplitActionableItemsTaskParams.serializer(), parameters)
    // Any non-object encoding fails here with IllegalStateException rather than reaching
    // TaskCallData.
    check(serializedParams is JsonObject) {
      "Serialized `TextSplitActionableItemsTaskParams` is not a JsonObject"
    }
    return TaskCallData(name, serializedParams.asDataHolder())
  }
}
