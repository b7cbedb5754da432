/*
 * Carries the text that the official tone-change call data encodes as JSON.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.official

import kotlinx.serialization.Serializable

@Serializable
public data class TextChangeToneYoutrackOfficialTaskParams(val text: String)
