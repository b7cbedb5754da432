package ai.grazie.code.prompt.xml

/**
 * Builds XML-like tagged text for prompts; text content is written as it is.
 */
class XmlContentBuilder(private val indent: String = "") {
    private val out = StringBuilder()

    /**
     * Text lines are not escaped, so markup in them passes through.
     */
    operator fun String.unaryPlus() {
        lines().forEach { out.append(indent).append(it).append('\n') }
    }

    /** A tag with its [attributes] in order and the [content] inside it. */
    fun tag(name: String, attributes: LinkedHashMap<String, String> = linkedMapOf(), content: XmlContentBuilder.() -> Unit = {}) {
        val attrs = attributes.entries.joinToString("") { (key, value) -> " $key=\"${escape(value)}\"" }
        val inner = XmlContentBuilder("$indent  ").apply(content).build()
        // A tag with no content collapses to a self-closing tag.
        if (inner.isEmpty()) {
            out.append(indent).append("<$name$attrs/>\n")
        } else {
            out.append(indent).append("<$name$attrs>\n").append(inner).append(indent).append("</$name>\n")
        }
    }

    /**
     * & is replaced first so the ampersands of the other entities are not escaped again.
     */
    private fun escape(value: String) = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")

    fun build(): String = out.toString()
}

/** XML text built by [build]. */
fun xml(build: XmlContentBuilder.() -> Unit): String = XmlContentBuilder().apply(build).build().trimEnd('\n')
