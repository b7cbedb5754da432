/*
 * Names the task "web-scrape" and builds its call data by encoding WebScrapeTaskParams to JSON and
 * pairing that name with the encoded object.
 */
package ai.grazie.gen.tasks.text.webCrawl

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object WebScrapeTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("web-scrape")

    public fun createCallData(parameters: WebScrapeTaskParams): TaskCallData {
        val asJsonElement = Json.encodeToJsonElement(WebScrapeTaskParams.serializer(), parameters)
        // Fails with IllegalStateException unless encoding yields a JSON object, the form
        // asDataHolder is called on.
        check(asJsonElement is JsonObject) { "Serialized `WebScrapeTaskParams` is not a JsonObject" }
        return TaskCallData(name, asJsonElement.asDataHolder())
    }
}
