/*
 * Serializable data holding one commit's hash, its metadata and its diff text.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.model.task.library.vcs.VcsCommitMeta

import kotlinx.serialization.Serializable

@Serializable
class VcsCommitWithDiff(val hash: String, val meta: VcsCommitMeta, val diff: String)
