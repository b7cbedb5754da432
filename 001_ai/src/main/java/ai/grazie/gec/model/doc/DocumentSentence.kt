/*
 * Holds one serializable sentence of a document: its text, language and arrays of exclusions,
 * intro delimiters and problem suppressions. Generated data-class members would compare the array
 * fields by reference, so equality and hashing are rewritten to use array contents, and toString
 * yields only the text.
 */
package ai.grazie.gec.model.doc

import ai.grazie.gec.model.request.Exclusion
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

@Serializable
public data class DocumentSentence(
    override val text: String,
    val language: Language,
    override val exclusions: Array<Exclusion> = emptyArray(),
    override val intro: Array<Delimiter> = emptyArray(),
    override val suppressions: Array<ProblemSuppression> = emptyArray()
) : DocumentUnit {
    override fun toString(): String = text

    /**
     * The arrays must match element by element, in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentSentence) return false

        if (text != other.text) return false
        if (language != other.language) return false
        if (!exclusions.contentEquals(other.exclusions)) return false
        if (!intro.contentEquals(other.intro)) return false
        if (!suppressions.contentEquals(other.suppressions)) return false

        return true
    }

    /**
     * Content hashes make sentences that are equal under equals also hash alike.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + exclusions.contentHashCode()
        result = 31 * result + intro.contentHashCode()
        result = 31 * result + suppressions.contentHashCode()
        return result
    }
}
