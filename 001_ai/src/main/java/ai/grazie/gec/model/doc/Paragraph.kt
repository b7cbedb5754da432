/*
 * A serializable paragraph of text with its exclusions, intro delimiters and problem suppressions.
 * It overrides equals and hashCode so that two paragraphs match by array contents, and it prints
 * as its bare text.
 */
package ai.grazie.gec.model.doc

import ai.grazie.gec.model.request.Exclusion
import kotlinx.serialization.Serializable

@Serializable
data class Paragraph(
    override val text: String,
    override val exclusions: Array<Exclusion> = arrayOf(),
    override val intro: Array<Delimiter> = arrayOf(),
    override val suppressions: Array<ProblemSuppression> = arrayOf()
) : DocumentUnit {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Paragraph) return false
        if (text != other.text) return false
        if (!exclusions.contentEquals(other.exclusions)) return false
        if (!intro.contentEquals(other.intro)) return false
        if (!suppressions.contentEquals(other.suppressions)) return false
        return true
    }

    /**
     * Hashes the same four fields as equals, with the usual 31 multiplier, so equal paragraphs
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + exclusions.contentHashCode()
        result = 31 * result + intro.contentHashCode()
        result = 31 * result + suppressions.contentHashCode()
        return result
    }

    /**
     * Only the text is shown, and the arrays are left out.
     */
    override fun toString(): String = text
}
