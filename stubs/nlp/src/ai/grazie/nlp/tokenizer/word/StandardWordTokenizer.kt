// Stand-in for the NLP library's word tokenizer (ai.grazie.nlp), which can't be had: splits text into
// words, numbers and single punctuation marks with their places.
package ai.grazie.nlp.tokenizer.word

/** Splits text into words (letters, digits, underscores) and single other non-space characters. */
object StandardWordTokenizer {
    data class Interval(val start: Int, val length: Int) {
        val endExclusive: Int get() = start + length
    }

    data class Token(val token: String, val interval: Interval)

    private val word = Regex("""[\p{L}\p{N}_]+|[^\p{L}\p{N}_\s]""")

    fun tokenize(text: String): List<Token> =
        word.findAll(text).map { Token(it.value, Interval(it.range.first, it.value.length)) }.toList()
}
