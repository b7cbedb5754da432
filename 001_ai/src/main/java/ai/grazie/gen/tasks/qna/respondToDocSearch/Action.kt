/*
 * Serializable pair of an action ID and its shortcut, both plain strings.
 */
package ai.grazie.gen.tasks.qna.respondToDocSearch

import kotlinx.serialization.Serializable

@Serializable
public data class Action(
    public val actionId: String,
    public val shortcut: String,
)
