/*
 * Declares the parameters of a code completion task and gives them their usual wire names; a
 * schema's all lists the descriptors so callers can walk every parameter.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor

/** The parameters every code completion task takes. */
interface JetTaskSchemaDescriptor : TaskSchemaDescriptor {
    /**
     * Required text, with no Opt variant, unlike filepath and the flags below.
     */
    val prefix: AttributeDescriptor.Text
    val suffix: AttributeDescriptor.Text
    val filepath: AttributeDescriptor.OptText
    val context: OptContext
    val useControl: AttributeDescriptor.OptBool
    val provideLogitsMetadata: AttributeDescriptor.OptBool
    val generateIndents: AttributeDescriptor.OptBool
}

/** The parameters of a code completion task under their usual names. */
open class StandardJetTaskSchema : JetTaskSchemaDescriptor {
    override val prefix = AttributeDescriptor.Text("prefix")
    override val suffix = AttributeDescriptor.Text("suffix")
    override val filepath = AttributeDescriptor.OptText("filepath")
    override val context = OptContext("context")
    override val useControl = AttributeDescriptor.OptBool("useControl")
    /**
     * Sent as "provideGenerationDetails", so the key differs from the property name.
     */
    override val provideLogitsMetadata = AttributeDescriptor.OptBool("provideGenerationDetails")
    override val generateIndents = AttributeDescriptor.OptBool("generateIndents")
    /**
     * A getter, so each read builds a new list in this fixed order; a parameter added above but
     * not here is left out of all.
     */
    override val all: List<AttributeDescriptor<*, *, *>> get() = listOf(prefix, suffix, filepath, context, useControl, provideLogitsMetadata, generateIndents)
}
