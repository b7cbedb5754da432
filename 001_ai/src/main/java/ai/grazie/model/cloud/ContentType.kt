package ai.grazie.model.cloud

/**
 * The media type of chat content.
 */
sealed class ContentType(val mimeType: String) {
    class Text(mimeType: String) : ContentType(mimeType)
    class Binary(mimeType: String) : ContentType(mimeType)

    override fun toString(): String = mimeType

    companion object {
        /** Text types (text/…, JSON, XML) are [Text]; all others [Binary]. */
        fun parse(mimeType: String): ContentType {
            // Parameters after ';' are dropped and case is folded: "Application/JSON;
            // charset=utf-8" becomes "application/json", which is Text.
            val type = mimeType.substringBefore(';').trim().lowercase()
            val isText = type.startsWith("text/") || type.endsWith("/json") || type.endsWith("+json") || type.endsWith("/xml") || type.endsWith("+xml")
            return if (isText) Text(type) else Binary(type)
        }
    }
}
