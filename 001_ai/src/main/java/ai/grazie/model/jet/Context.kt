package ai.grazie.model.jet

import kotlinx.serialization.Serializable

/** A piece of context sent with a completion task: its [type], the file it comes from and its text. */
@Serializable
class ContextItem(val type: String, val filepath: String, val content: String)

/** The context of a completion task, the items in the order they are given. */
@Serializable
class Context(val items: Array<ContextItem>)
