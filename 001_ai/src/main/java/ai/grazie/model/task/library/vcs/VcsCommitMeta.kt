/*
 * Serializable commit details, with the timestamp kept as plain text.
 */
package ai.grazie.model.task.library.vcs

import kotlinx.serialization.Serializable

@Serializable
class VcsCommitMeta(val subject: String, val body: String, val author: VcsUser, val timestamp: String)
