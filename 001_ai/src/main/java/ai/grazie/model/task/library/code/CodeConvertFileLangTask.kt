/*
 * Builds a deprecated task call named "code-convert-file-lang", tagged "llm-ij-slow-default", that
 * carries three text attributes: a source language, a target language and a file. default() fills
 * these through the Schema descriptors. Params is an older way to build the same three attributes
 * under literal keys. Its serializer reads them back through Schema, so the Params keys and the
 * Schema names must stay identical.
 */
package ai.grazie.model.task.library.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
public object CodeConvertFileLangTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-file-lang")

    public fun default(sourceLang: String, targetLang: String, file: String): TaskCall =
        TaskCall(name.tag(LLM.IJ.Slow.tag), TaskParameters.build {
            add(LLM.IJ.Slow.Schema.sourceLang, sourceLang)
            add(LLM.IJ.Slow.Schema.targetLang, targetLang)
            add(LLM.IJ.Slow.Schema.file, file)
        })

    public object LLM {
        public object IJ {
            public object Slow : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-ij-slow-default")

                public object Schema : TaskSchemaDescriptor {
                    public val sourceLang: AttributeDescriptor.Text = AttributeDescriptor.Text("sourceLang")
                    public val targetLang: AttributeDescriptor.Text = AttributeDescriptor.Text("targetLang")
                    public val file: AttributeDescriptor.Text = AttributeDescriptor.Text("file")

                    // A descriptor declared above but left out of this list is not part of the
                    // schema's all.
                    override val all: List<AttributeDescriptor.Text> = listOf(sourceLang, targetLang, file)
                }

                @Deprecated("Use schema with task builder")
                public class Params(
                    public val sourceLang: String,
                    public val targetLang: String,
                    public val file: String,
                ) : TaskParameters() {
                    public override val attributes: Attributes = Attributes.build {
                        // These literal keys must equal the Schema names, because serializer()
                        // reads the values back through Schema, not through these strings.
                        text("sourceLang", sourceLang)
                        text("targetLang", targetLang)
                        text("file", file)
                    }

                    public companion object {
                        /**
                         * The shared TaskParameters.Serializer, reading the three texts back into
                         * Params, so a decoded value is a Params.
                         */
                        public fun serializer(): KSerializer<Params> = TaskParameters.Serializer.decodingAs {
                            // If get yields null for a key, because the attribute is absent or its
                            // key was renamed on one side only, the !! throws and decoding fails.
                            Params(Schema.sourceLang.get(it)!!, Schema.targetLang.get(it)!!, Schema.file.get(it)!!)
                        }
                    }
                }
            }
        }
    }
}
