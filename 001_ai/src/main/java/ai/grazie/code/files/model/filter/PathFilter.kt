package ai.grazie.code.files.model.filter

/**
 * Decides on a path string (a name, an extension or an absolute path).
 */
fun interface PathFilter {
    fun show(path: String): Boolean
}

/**
 * A glob over "/"-separated paths: `**` matches across directories, `*` and `?` within one,
 * `{a,b}` either alternative, `[...]` a character class.
 */
fun glob(pattern: String, caseSensitive: Boolean = true): PathFilter {
    val regex = StringBuilder()
    var i = 0
    var inGroup = false
    while (i < pattern.length) {
        when (val c = pattern[i]) {
            '*' -> if (pattern.startsWith("**", i)) {
                regex.append(".*"); i++
            } else regex.append("[^/]*")
            '?' -> regex.append("[^/]")
            '{' -> { regex.append("(?:"); inGroup = true }
            '}' -> { regex.append(")"); inGroup = false }
            ',' -> regex.append(if (inGroup) "|" else ",")
            '[' -> {
                val end = pattern.indexOf(']', i + 1)
                // A '[' with no closing ']' is taken as a literal bracket.
                if (end < 0) regex.append("\\[") else {
                    regex.append('[').append(pattern.substring(i + 1, end).replace("\\", "\\\\").replaceFirst("!", "^")).append(']')
                    i = end
                }
            }
            else -> regex.append(Regex.escape(c.toString()))
        }
        i++
    }
    val compiled = if (caseSensitive) Regex(regex.toString()) else Regex(regex.toString(), RegexOption.IGNORE_CASE)
    // matches needs the whole path to fit, so `*.kt` rejects "src/a.kt".
    return PathFilter { compiled.matches(it) }
}
