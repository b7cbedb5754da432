/*
 * Carries the text that the polite tone-change call data encodes as JSON.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.polite

import kotlinx.serialization.Serializable

@Serializable
public data class TextChangeToneYoutrackPoliteTaskParams(val text: String)
