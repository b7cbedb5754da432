/*
 * Builds the call for a multi-line Kotlin code-completion task. default() packs the prefix, the
 * suffix and optional settings into TaskParameters, keyed by the descriptors in Schema, and tags
 * the task name with Default.tag to form the call id.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.Hidden
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.code.attributes.CodeCompleteMetadataAttr
import ai.grazie.model.task.library.code.attributes.CodeCompletionAttributes
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor.OptBool
import ai.grazie.utils.attributes.AttributeDescriptor.OptText
import ai.grazie.utils.attributes.AttributeDescriptor.Text
import ai.grazie.utils.attributes.Attributes

@Deprecated(message = "Replacement is coming soon")
public object CodeMultiLineJetKotlinCompleteTask : TaskNameDescriptor {

    override val name: TaskName = TaskName("code-multi-line-jet-kotlin-complete")

    /**
     * Only prefix and suffix are required. provideMetadata always sends a concrete boolean that
     * defaults to false, while the other optional flags default to null.
     */
    public fun default(prefix: String,
                    suffix: String,
                    filepath: String? = null,
                    context: Context? = null,
                    useControl: Boolean? = null,
                    provideMetadata: Boolean = false,
                    generateIndents: Boolean? = null
    ): TaskCall = TaskCall(
        id = name.tag(Default.tag),
        parameters = TaskParameters.build {
            this@build.add(Schema.prefix, prefix)
            this@build.add(Schema.suffix, suffix)
            this@build.add(Schema.filepath, filepath)
            this@build.add(Schema.context, context)
            this@build.add(Schema.useControl, useControl)
            // The parameter is stored under the key "provideGenerationDetails", not under the
            // property's own name.
            this@build.add(Schema.provideLogitsMetadata, provideMetadata)
            this@build.add(Schema.generateIndents, generateIndents)
        }
    )

    /**
     * Text descriptors mark the required values and Opt descriptors mark the nullable ones.
     */
    public object Schema : JetTaskSchemaDescriptor {
        public object Export {
            /**
             * Re-exposes the shared completion metadata attribute under this task's schema.
             */
            public val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }

        override val prefix: Text = Text("prefix")
        override val suffix: Text = Text("suffix")
        override val filepath: OptText = OptText("filepath")
        override val context: OptContext = OptContext("context")
        override val useControl: OptBool = OptBool("useControl")
        override val provideLogitsMetadata: OptBool = OptBool("provideGenerationDetails")
        override val generateIndents: OptBool = OptBool("generateIndents")
        // Lists the same seven descriptors that default() adds, in the same order.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(
            prefix,
            suffix,
            filepath,
            context,
            useControl,
            provideLogitsMetadata,
            generateIndents
        )
    }

    /**
     * A hidden tag named "alibaba". default() does not use it, because it always tags the call
     * with Default.tag.
     */
    public object Alibaba : Hidden {
        override val tag: TaskTag = TaskTag("alibaba")
    }
}
