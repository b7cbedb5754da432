package ai.grazie.code.prompt.markdown

/**
 * Builds Markdown text for prompts: headings, lines of inline parts, bulleted lists and code blocks.
 */
class MarkdownContentBuilder(private val indent: String = "") {
    private val out = StringBuilder()

    /** A block on its own line(s). */
    private fun block(text: String) {
        // Every line gets the indent, so multi-line text stays under the current level, and each
        // block ends in a newline.
        text.lines().forEach { out.append(indent).append(it).append('\n') }
    }

    fun h1(text: String) = block("# $text")
    fun h2(text: String) = block("## $text")
    fun h3(text: String) = block("### $text")
    fun h4(text: String) = block("#### $text")

    operator fun String.unaryPlus() = block(this)

    fun text(text: String) = block(text)
    fun bold(text: String) = block("**$text**")

    fun newline() {
        out.append('\n')
    }

    /** One line made of inline parts. */
    fun line(build: LineBuilder.() -> Unit) = block(LineBuilder().apply(build).toString())

    fun codeblock(code: String, language: String = "") {
        // The fences carry the indent too, so a code block inside a list item stays within it.
        block("```$language")
        block(code)
        block("```")
    }

    fun bulleted(build: ListBuilder.() -> Unit) {
        ListBuilder(indent).apply(build).items.forEach { out.append(it) }
    }

    class ListBuilder(private val indent: String) {
        internal val items = mutableListOf<String>()

        /** An item; its first line follows the bullet, the rest are indented under it. */
        fun item(build: MarkdownContentBuilder.() -> Unit) {
            // The nested builder indents by two more spaces; stripping them from the first line
            // puts it after the bullet, so text "a\nb" gives "- a\n  b\n".
            val body = MarkdownContentBuilder("$indent  ").apply(build).build().removePrefix("$indent  ")
            // An empty item still ends its line.
            items += "$indent- $body".let { if (it.endsWith('\n')) it else it + '\n' }
        }
    }

    class LineBuilder {
        private val out = StringBuilder()
        fun text(text: String) = apply { out.append(text) }
        fun bold(text: String) = apply { out.append("**").append(text).append("**") }
        fun italic(text: String) = apply { out.append('*').append(text).append('*') }
        fun code(text: String) = apply { out.append('`').append(text).append('`') }
        fun space() = apply { out.append(' ') }
        fun colon() = apply { out.append(':') }
        override fun toString(): String = out.toString()
    }

    fun build(): String = out.toString()
}

/** Markdown text built by [build]. */
fun markdown(build: MarkdownContentBuilder.() -> Unit): String = MarkdownContentBuilder().apply(build).build().trimEnd('\n')
