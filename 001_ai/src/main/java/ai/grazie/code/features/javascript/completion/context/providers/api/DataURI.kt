/*
 * Models an RFC 2397 data URI and builds its text form with getContent().
 */
package ai.grazie.code.features.javascript.completion.context.providers.api

data class DataURI(
    val mediaType: MediaType,
    val base64: Boolean,
    val data: String,
) {
    data class MediaType(
        val type: String,
        val subtype: String,
        val parameters: Map<String, String> = emptyMap(),
    ) {
        fun getContentType() = "$type/$subtype"
        /**
         * Parameters are joined with ";" in the map's iteration order, and an empty map adds no
         * separator: text/plain with charset=utf-8 gives "text/plain;charset=utf-8".
         */
        fun getRepresentation(): String {
            val sb = StringBuilder()
            sb.append("$type/$subtype")
            if (parameters.isNotEmpty()) {
                sb.append(";")
                sb.append(parameters.entries.joinToString(";") { "${it.key}=${it.value}" })
            }
            return sb.toString()
        }
    }

    /**
     * The data is appended as-is, with no encoding, so it must already be valid for the base64
     * flag: base64 true with data "abc" gives "data:text/plain;base64,abc".
     */
    fun getContent(): String {
        val sb = StringBuilder()
        sb.append("data:")
        sb.append(mediaType.getRepresentation())
        if (base64) {
            sb.append(";base64")
        }
        sb.append(",")
        sb.append(data)

        return sb.toString()
    }
}
