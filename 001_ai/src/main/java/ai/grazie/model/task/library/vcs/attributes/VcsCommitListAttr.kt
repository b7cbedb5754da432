package ai.grazie.model.task.library.vcs.attributes

import ai.grazie.model.task.library.vcs.VcsCommit
import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.builtins.ListSerializer

/** A list of commits, sent as JSON. */
class VcsCommitListAttr(name: String) : AttributeDescriptor.Serialized<List<VcsCommit>>(name, ListSerializer(VcsCommit.serializer()))
