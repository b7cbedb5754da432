/*
 * Defines the one-line Python completion task with the same layout as the Kotlin task: a name, a
 * schema of attribute descriptors and a default() builder. The builder writes each argument into
 * TaskParameters under its Schema key and tags the name with Default.tag to form the call id.
 * Results are read through the shared metadata attribute in Export.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.annotation.ExperimentalTask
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
import ai.grazie.utils.attributes.Attributes

@Deprecated("Replacement is coming soon")
object CodeOneLinePythonJetCompleteTask : TaskNameDescriptor {
    /**
     * This name alone separates this task's calls from the Kotlin one, because the schema keys are
     * identical.
     */
    override val name: TaskName = TaskName("code-one-line-python-jet-complete")

    /**
     * Hidden tag object that default() never references.
     */
    object Alibaba : Hidden {
        override val tag: TaskTag = TaskTag("alibaba")
    }

    object Schema : JetTaskSchemaDescriptor {
        override val prefix: AttributeDescriptor.Text =
            AttributeDescriptor.Text("prefix")

        override val suffix: AttributeDescriptor.Text =
            AttributeDescriptor.Text("suffix")

        override val filepath: AttributeDescriptor.OptText =
            AttributeDescriptor.OptText("filepath")

        override val context: OptContext = OptContext("context")

        override val useControl: AttributeDescriptor.OptBool =
            AttributeDescriptor.OptBool("useControl")

        /**
         * Stored under the key "provideGenerationDetails" and not under the property's own name,
         * and default() fills it from its provideMetadata argument.
         */
        override val provideLogitsMetadata: AttributeDescriptor.OptBool =
            AttributeDescriptor.OptBool("provideGenerationDetails")

        override val generateIndents: AttributeDescriptor.OptBool =
            AttributeDescriptor.OptBool("generateIndents")

        /**
         * Holds all seven descriptors in declaration order, so any new Schema descriptor has to be
         * appended here as well.
         */
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(
                prefix,
                suffix,
                filepath,
                context,
                useControl,
                provideLogitsMetadata,
                generateIndents,
            )

        object Export {
            // Points at the common CodeCompletionAttributes metadata and not at a Python-specific
            // attribute.
            val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
    }

    @Suppress("DEPRECATION")
    @ExperimentalTask
    fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ): TaskCall = TaskCall(
        id = name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            add(Schema.filepath, filepath)
            add(Schema.context, context)
            add(Schema.useControl, useControl)
            // Unlike the nullable parameters, provideMetadata defaults to false, so this entry
            // always gets an explicit Boolean.
            add(Schema.provideLogitsMetadata, provideMetadata)
            add(Schema.generateIndents, generateIndents)
        }
    )

}
