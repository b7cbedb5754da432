/*
 * Builds requests for the one-line code completion task named "code-one-line-all-complete". The
 * default function packs a prefix, a suffix and optional settings into a TaskCall tagged with
 * Default.tag. Each value is keyed by a descriptor from the nested Schema, and Schema.all lists
 * those same seven descriptors, so the builder and the schema must be edited together. Export
 * points at the shared completion metadata attribute, and a separate hidden tag object supplies a
 * tag that default never applies.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.Hidden
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.code.attributes.CodeCompletionAttributes
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

@Deprecated("Replacement is coming soon")
object CodeOneLineAllCompleteTask : TaskNameDescriptor {
    /**
     * Untagged task identity; default attaches Default.tag to it when building the call.
     */
    override val name: TaskName = TaskName("code-one-line-all-complete")

    /**
     * Only prefix and suffix are required. provideMetadata is a non-null Boolean defaulting to
     * false, so a concrete value always reaches add. The null defaults of the other optional
     * parameters are passed to add unchanged.
     */
    fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.prefix,                  prefix)
            add(Schema.suffix,                  suffix)
            add(Schema.filepath,                filepath)
            add(Schema.context,                 context)
            add(Schema.useControl,              useControl)
            // Three different names map to one setting: the parameter provideMetadata, the
            // descriptor provideLogitsMetadata and the wire key "provideGenerationDetails".
            // Renaming one leaves the others as they are.
            add(Schema.provideLogitsMetadata,   provideMetadata)
            add(Schema.generateIndents,         generateIndents)
        }
    )

    object Schema : JetTaskSchemaDescriptor {
        override val prefix =                        AttributeDescriptor.Text("prefix")
        override val suffix =                        AttributeDescriptor.Text("suffix")
        override val filepath =                      AttributeDescriptor.OptText("filepath")
        override val context =                       OptContext("context")
        override val useControl =                    AttributeDescriptor.OptBool("useControl")
        override val provideLogitsMetadata =         AttributeDescriptor.OptBool("provideGenerationDetails")
        override val generateIndents =               AttributeDescriptor.OptBool("generateIndents")

        // Mirrors default: the same seven descriptors in the same order as the add calls.
        override val all = listOf(
            prefix,
            suffix,
            filepath,
            context,
            useControl,
            provideLogitsMetadata,
            generateIndents
        )

        object Export {
            // Reuses CodeCompletionAttributes.metadata rather than declaring a task-specific
            // attribute.
            val metadata =  CodeCompletionAttributes.metadata

        }
    }

    object Alibaba : Hidden {
        /**
         * Marked Hidden. default does not use this tag, so a caller wanting it must tag name
         * itself.
         */
        override val tag = TaskTag("alibaba")
    }
}
