package ai.grazie.model.task.library.code.attributes

import ai.grazie.model.jet.Context
import ai.grazie.utils.attributes.AttributeDescriptor

/** An optional completion context, sent as JSON. */
class OptContext(name: String) : AttributeDescriptor.Serialized<Context>(name, Context.serializer(), optional = true)

/** The generation details a completion reports when asked for them, as raw JSON. */
class CodeCompleteMetadataAttr(name: String) : AttributeDescriptor.RawJson(name, optional = true)

object CodeCompletionAttributes {
    /**
     * Read under the name metadata; optional, so a completion that reports no details leaves it
     * out.
     */
    val metadata: CodeCompleteMetadataAttr = CodeCompleteMetadataAttr("metadata")
}
