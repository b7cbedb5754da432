// Stand-in for the NLP library's text encoder interface (ai.grazie.model.nlp), which can't be had.
package ai.grazie.model.nlp.encoder

/** Encodes text into the tokens of a subword vocabulary and back. */
interface TextEncoder {
    /** The token ids of [text]; [addSpecialTokens] asks for the vocabulary's start and end markers. */
    fun encodeAsIds(text: String, addSpecialTokens: Boolean = false): List<Int>

    /** The tokens of [text] as strings, which joined give the text back. */
    fun encodeAsTokens(text: String): List<String>

    /** The tokens of each of [texts]. */
    fun encodeAsTokens(texts: List<String>): List<List<String>> = texts.map { encodeAsTokens(it) }
    fun decodeFromTokens(tokens: List<String>): String
}
