package ai.grazie.code.ml.common.strings

import ai.grazie.code.features.common.completion.calculateIoU

/**
 * The lower-case words of an identifier: camel-case humps, runs of digits, parts between
 * underscores, dashes, spaces and dots; for a path ([isPath]) also the parts between slashes.
 */
fun String.tokenize(isPath: Boolean = false): List<String> =
    split(if (isPath) PATH_SEPARATORS else SEPARATORS).flatMap { part -> WORD.findAll(part).map { it.value.lowercase() }.toList() }

private val SEPARATORS = Regex("[\\s_\\-.]+")
private val PATH_SEPARATORS = Regex("[\\s_\\-./\\\\]+")
/**
 * An upper-case run stops before a capital that starts a word, so "XMLParser2" gives "xml",
 * "parser" and "2".
 */
private val WORD = Regex("[A-Z]+(?![a-z])|[A-Z]?[a-z]+|[0-9]+")

/** The size of the intersection of the words (space-separated) of two strings over the size of their union. */
object JaccardSimilarity {
    fun calculate(first: String, second: String): Double = calculate(first.words(), second.words())

    fun <T> calculate(first: Collection<T>, second: Collection<T>): Double = calculateIoU(first.toSet(), second.toSet())
}

/** Twice the number of shared letter pairs of two strings over the number of their letter pairs. */
object DiceSimilarity {
    fun calculate(first: String, second: String): Double {
        val a = first.bigrams()
        val b = second.bigrams()
        if (a.isEmpty() && b.isEmpty()) return if (first == second) 1.0 else 0.0
        val remaining = b.toMutableList()
        // remove takes one occurrence per match, so a repeated pair counts only as often as both
        // hold it: "aa" and "aaa" give 2 * 1 / 3.
        val shared = a.count { remaining.remove(it) }
        return 2.0 * shared / (a.size + b.size)
    }

    private fun String.bigrams(): List<String> = lowercase().windowed(2)
}

/**
 * Editex: an edit distance where letters that sound alike cost 1 to replace instead of 2, and a
 * silent H or W costs 1 to drop; as a similarity, 1 less the distance over twice the longer length.
 */
object EditexSimilarity {
    private val groups = listOf("aeiouy", "bp", "ckq", "dt", "lr", "mn", "gj", "fpv", "sxz", "csz")

    fun calculate(first: String, second: String): Double {
        val a = first.lowercase()
        val b = second.lowercase()
        val longest = maxOf(a.length, b.length)
        // Each step costs at most 2, so the distance is scaled by twice the longer length; "cat"
        // and "kat" differ by one alike-sounding letter, giving 1 - 1/6.
        return if (longest == 0) 1.0 else 1.0 - distance(a, b) / (2.0 * longest)
    }

    private fun replace(x: Char, y: Char): Int = when {
        x == y -> 0
        groups.any { x in it && y in it } -> 1
        else -> 2
    }

    /**
     * Other letters cost what replacing the previous letter with them would, so a doubled letter
     * drops free; a first letter is compared with a space.
     */
    private fun drop(previous: Char?, x: Char): Int = if ((x == 'h' || x == 'w') && previous != x) 1 else replace(previous ?: ' ', x)

    private fun distance(a: String, b: String): Int {
        val d = Array(a.length + 1) { IntArray(b.length + 1) }
        for (i in 1..a.length) d[i][0] = d[i - 1][0] + drop(a.getOrNull(i - 2), a[i - 1])
        for (j in 1..b.length) d[0][j] = d[0][j - 1] + drop(b.getOrNull(j - 2), b[j - 1])
        for (i in 1..a.length) for (j in 1..b.length) {
            d[i][j] = minOf(
                d[i - 1][j] + drop(a.getOrNull(i - 2), a[i - 1]),
                d[i][j - 1] + drop(b.getOrNull(j - 2), b[j - 1]),
                d[i - 1][j - 1] + replace(a[i - 1], b[j - 1]),
            )
        }
        return d[a.length][b.length]
    }
}

private fun String.words(): Set<String> = split(' ').filter { it.isNotEmpty() }.toSet()
