/*
 * Accumulates text into one string, with helpers for fenced blocks, quoted lines and XML-like
 * tags; build can be called at any time.
 */
package ai.jetbrains.code.prompt

class TextContentBuilder {
    private val builder: StringBuilder = StringBuilder()

    /**
     * Appends the string and then a newline, so +"a" followed by +"b" gives "a\nb\n".
     */
    operator fun String.unaryPlus() {
        append(this).newline()
    }

    /**
     * Adds surrounding backticks to the file
     */
    fun file(text: String) {
        newline()
        append("```").newline()
        append(text).newline()
        append("```").newline()
        newline()
    }

    fun quote(text: String) {
        newline()
        // Each line gets a "> " prefix, so text ending in "\n" produces a final line holding only
        // "> ".
        text.split("\n").forEach { line ->
            append("> ").append(line).newline()
        }
        newline()
    }

    fun codeblock(text: String) {
        newline()
        +"```"
        +text
        +"```"
        newline()
    }

    /**
     * The opening and closing tags each sit on their own line around whatever the block appends.
     */
    fun tag(tag: String, builder: TextContentBuilder.() -> Unit) {
        +"<$tag>"
        builder(this)
        +"</$tag>"
    }

    /**
     * Appends with no newline and silently ignores null.
     */
    operator fun plus(text: String?) {
        if (text != null) builder.append(text)
    }

    private fun append(text: String) = apply { builder.append(text) }

    fun newline() = append("\n")

    fun br() = newline().newline()

    fun build(): String = builder.toString()
}
