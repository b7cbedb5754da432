/*
 * Describes a deprecated paraphrase task named "text-paraphrase" that takes three text inputs:
 * text, selection and lang. The default function pairs the name with the nested
 * LLM.Grazie.V2.Default tag and fills its parameters through the Schema descriptors. Params is an
 * older serializable way to send the same three values under the same keys.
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
object TextParaphraseTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-paraphrase")

    /**
     * The three arguments are passed straight through into the TaskParameters builder without any
     * checks, so empty strings are added as they are.
     */
    fun default(text: String, selection: String, lang: String): TaskCall = TaskCall(
        name.tag(LLM.Grazie.V2.Default.tag),
        TaskParameters.build {
            add(LLM.Grazie.V2.Schema.text, text)
            add(LLM.Grazie.V2.Schema.selection, selection)
            add(LLM.Grazie.V2.Schema.lang, lang)
        },
    )

    object LLM {
        object Grazie {
            object V2 {
                object Default : TaskTagDescriptor.Stable {
                    override val tag: TaskTag = TaskTag("llm-grazie-v2-default")
                }

                object Schema : TaskSchemaDescriptor {
                    val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")
                    val selection: AttributeDescriptor.Text = AttributeDescriptor.Text("selection")
                    val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

                    /**
                     * Keep this list in step with the three descriptors above, in the same order,
                     * whenever an input is added or removed.
                     */
                    override val all: List<AttributeDescriptor.Text> = listOf(text, selection, lang)
                }

                @Deprecated("Use schema with task builder")
                @Serializable(with = TaskParameters.Serializer::class)
                class Params(val text: String, val selection: String, val lang: String) : TaskParameters() {
                    /**
                     * These keys are literal strings that must match the Schema descriptor names,
                     * so renaming a Schema attribute without changing it here would send
                     * mismatched keys.
                     */
                    override val attributes: Attributes = Attributes.build {
                        text("text", this@Params.text)
                        text("selection", this@Params.selection)
                        text("lang", this@Params.lang)
                    }
                }
            }
        }
    }
}
