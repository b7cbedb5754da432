/*
 * Builds a deprecated task call named "code-convert-snippet-lang", tagged "llm-ij-slow-default",
 * that carries three text attributes: source language, target language and snippet. The layout
 * mirrors the file-conversion descriptor, with "snippet" in place of "file". default() adds values
 * through the Schema descriptors. The older Params class writes the same keys as literals, and its
 * serializer reads them back through Schema, so the two sets of names must match.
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
public object CodeConvertSnippetLangTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-snippet-lang")

    public fun default(sourceLang: String, targetLang: String, snippet: String): TaskCall =
        TaskCall(name.tag(LLM.IJ.Slow.tag), TaskParameters.build {
            add(LLM.IJ.Slow.Schema.sourceLang, sourceLang)
            add(LLM.IJ.Slow.Schema.targetLang, targetLang)
            add(LLM.IJ.Slow.Schema.snippet, snippet)
        })

    public object LLM {
        public object IJ {
            public object Slow : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-ij-slow-default")

                public object Schema : TaskSchemaDescriptor {
                    public val sourceLang: AttributeDescriptor.Text = AttributeDescriptor.Text("sourceLang")
                    public val targetLang: AttributeDescriptor.Text = AttributeDescriptor.Text("targetLang")
                    public val snippet: AttributeDescriptor.Text = AttributeDescriptor.Text("snippet")

                    // Every descriptor the schema exposes is in this list, in the order
                    // sourceLang, targetLang, snippet. A new field also needs an entry here.
                    override val all: List<AttributeDescriptor.Text> = listOf(sourceLang, targetLang, snippet)
                }

                @Deprecated("Use schema with task builder")
                public class Params(
                    public val sourceLang: String,
                    public val targetLang: String,
                    public val snippet: String,
                ) : TaskParameters() {
                    public override val attributes: Attributes = Attributes.build {
                        // The keys must match Schema's descriptor names exactly, since decoding
                        // looks them up through Schema rather than through these strings.
                        text("sourceLang", sourceLang)
                        text("targetLang", targetLang)
                        text("snippet", snippet)
                    }

                    public companion object {
                        /**
                         * The shared TaskParameters.Serializer, reading the three texts back into
                         * Params, so a decoded value is a Params.
                         */
                        public fun serializer(): KSerializer<Params> = TaskParameters.Serializer.decodingAs {
                            // Each !! throws when get yields null for its key, so any missing
                            // attribute makes decoding fail instead of producing a partly filled
                            // Params.
                            Params(Schema.sourceLang.get(it)!!, Schema.targetLang.get(it)!!, Schema.snippet.get(it)!!)
                        }
                    }
                }
            }
        }
    }
}
