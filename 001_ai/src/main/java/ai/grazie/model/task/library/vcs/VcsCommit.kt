/*
 * A serializable record pairing a commit hash with its metadata.
 */
package ai.grazie.model.task.library.vcs

import kotlinx.serialization.Serializable

@Serializable
class VcsCommit(val hash: String, val meta: VcsCommitMeta)
