/*
 * Models a multipart body as an ordered array of form fields and named files, each with a key, a
 * value and its own headers.
 */
package ai.grazie.client.common.model

import ai.grazie.model.cloud.HeaderCollection

public class Multipart(public var parts: Array<PartItem> = arrayOf()) {
    public sealed interface PartItem {
        public val key: String
        public val value: String
        public val headers: HeaderCollection
    }

    public data class FormPart(
        override val key: String,
        override val value: String,
        override val headers: HeaderCollection = HeaderCollection.empty()
    ) : PartItem

    public data class FilePart(
        public val fileName: String,
        override val key: String,
        override val value: String,
        override val headers: HeaderCollection = HeaderCollection.empty()
    ) : PartItem

    public fun append(part: PartItem) {
        // Array plus returns a new array, so each append copies earlier parts and keeps order.
        this.parts = this.parts.plus(part)
    }
}
