package ai.grazie.utils.mpp

import kotlinx.serialization.Serializable

/**
 * Any string is accepted as value. random() gives the 36-character hyphenated form.
 */
@Serializable
data class UUID(val value: String) {
    override fun toString(): String = value

    companion object {
        fun random(): UUID = UUID(java.util.UUID.randomUUID().toString())
    }
}
