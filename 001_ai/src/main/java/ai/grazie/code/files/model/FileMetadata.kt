/*
 * Serializable record of a file's kind, hidden flag and content classification; the kind field is
 * written under the key "content_type" rather than its property name.
 */
package ai.grazie.code.files.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileMetadata(
    @SerialName("content_type")
    public val type: FileType,
    public val hidden: Boolean,
    public val content: FileContent,
) {
    public enum class FileType {
        File,
        Directory,
    }

    /**
     * Each content kind carries a lowercase display label alongside its enum name.
     */
    public enum class FileContent(public val display: String) {
        Text("text"),
        Binary("binary"),
        Inapplicable("inapplicable"),
    }
}
