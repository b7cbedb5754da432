package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** A diff, one entry per changed file, sent as JSON. */
class VcsDiffAttr(name: String) : AttributeDescriptor.Serialized<List<String>>(name, ListSerializer(String.serializer()))
