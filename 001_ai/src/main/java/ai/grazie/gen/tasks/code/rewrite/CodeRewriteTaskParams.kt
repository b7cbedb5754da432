package ai.grazie.gen.tasks.code.rewrite

import kotlinx.serialization.Serializable

/**
 * Null language and selection keep their defaults, and with default Json settings they are omitted
 * from the encoded object.
 */
@Serializable
public data class CodeRewriteTaskParams(
    /** Instructions to rewrite the code snippet */
    public val instructions: String,
    /** Code prefix before the cursor. */
    public val prefix: String,
    /** Code suffix after the cursor. */
    public val suffix: String,
    public val language: String? = null,
    public val selection: String? = null,
)
