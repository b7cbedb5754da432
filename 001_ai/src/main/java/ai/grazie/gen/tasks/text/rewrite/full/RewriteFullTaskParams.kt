/*
 * Inputs for a full rewrite; previousRewrite is optional and defaults to null.
 */
package ai.grazie.gen.tasks.text.rewrite.full

import kotlinx.serialization.Serializable

@Serializable
data class RewriteFullTaskParams(
    val text: String,
    val lang: String,
    val previousRewrite: String? = null
)
