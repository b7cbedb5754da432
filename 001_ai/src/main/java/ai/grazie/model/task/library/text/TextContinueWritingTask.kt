/*
 * Describes the "text-continue-writing" task, which asks for a continuation of a text in a given
 * language. `default` builds the call: it tags the task name with the Grazie Default tag and fills
 * the parameters through the Schema descriptors. The older Basic and Grazie Params classes build
 * the same two text attributes, "text" and "lang", directly instead of through Schema. No call
 * state is shared, because every descriptor here is a stateless object.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
public object TextContinueWritingTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-continue-writing")

    public object LLM {
        @Deprecated("In favor of LLM.Grazie.Default", ReplaceWith("LLM.Grazie.Default"))
        public object Basic : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("llm-basic")

            /**
             * The keys are the same strings as the Grazie Schema descriptors, so a Params instance
             * and a schema-built call carry matching attribute names.
             */
            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(public val text: String, public val lang: String) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }
            }
        }

        public object Grazie {
            public object Default : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-grazie-default")
            }

            public object Schema : TaskSchemaDescriptor {
                val text = AttributeDescriptor.Text("text")
                val lang = AttributeDescriptor.Text("lang")

                /**
                 * The descriptors appear in `all` in the order text, then lang. `default` fills
                 * both, so a call built there sets every attribute in this schema.
                 */
                override val all = listOf(text, lang)
            }

            @Deprecated("Use schema with task builder")
            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(public val text: String, public val lang: String) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }
            }
        }
    }

    /**
     * The call always uses the Grazie Default tag, never Basic. For example, default("Hello",
     * "en") gives a call under "text-continue-writing" tagged "llm-grazie-default", with
     * text="Hello" and lang="en".
     */
    public fun default(text: String, lang: String): TaskCall {
        return TaskCall(
            name.tag(LLM.Grazie.Default.tag),
            TaskParameters.build {
                add(LLM.Grazie.Schema.text, text)
                add(LLM.Grazie.Schema.lang, lang)
            }
        )
    }
}
