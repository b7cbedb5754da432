/*
 * Parameters with no fields, so they serialize to an empty JSON object.
 */
package ai.grazie.gen.tasks.text.resharper.summarizeChat

import kotlinx.serialization.Serializable

@Serializable
class TextSummarizeChatResharperV2TaskParams
