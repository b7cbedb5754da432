/*
 * Parameter type with no fields; it serializes to an empty JSON object.
 */
package ai.grazie.gen.tasks.text.createWebSearchRequest

import kotlinx.serialization.Serializable

@Serializable
public class TextCreateWebSearchRequestTaskParams
