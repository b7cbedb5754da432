/*
 * Builds requests for the one-line completion task "code-one-line-hcl-complete", keeping the same
 * structure as its sibling task CodeOneLineAllCompleteTask. default turns its arguments into
 * TaskParameters keyed by the descriptors in Schema and pairs them with the name carrying
 * Default.tag. Schema.all must name every descriptor that default adds, since both describe one
 * set of seven attributes. Export republishes the common completion metadata attribute, and the
 * hidden tag object sits unused by default.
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
object CodeOneLineHclCompleteTask : TaskNameDescriptor {
    /**
     * The bare name. Each call from default carries it with Default.tag appended.
     */
    override val name: TaskName = TaskName("code-one-line-hcl-complete")

    /**
     * prefix and suffix have no defaults. provideMetadata falls back to false rather than null,
     * unlike filepath, context, useControl and generateIndents, whose nulls go straight into add.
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
            // The value from provideMetadata is stored under descriptor provideLogitsMetadata,
            // whose attribute key is "provideGenerationDetails", not either Kotlin name.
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

        // Same seven entries, in the same order, as the add calls in default. Adding an attribute
        // means updating both places.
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
            // Points at the metadata attribute shared with the other one-line task, not a copy of
            // its own.
            val metadata =  CodeCompletionAttributes.metadata

        }
    }

    object Alibaba : Hidden {
        /**
         * Hidden tag that default never attaches. Use it by tagging name directly.
         */
        override val tag = TaskTag("alibaba")
    }
}
