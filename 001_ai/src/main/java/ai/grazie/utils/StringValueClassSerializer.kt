/*
 * A base serializer that writes a single-string wrapper as that bare string, plus a SHA-256 hex
 * helper for strings. Subclasses pass a factory and a getter: serializing writes getter(value),
 * and deserializing hands the decoded string to factory.
 */
package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.security.MessageDigest

/**
 * Encodes a class that wraps one string as that bare string.
 */
abstract class StringValueClassSerializer<T>(
    protected val serialName: String,
    private val factory: (String) -> T,
    private val getter: (T) -> String,
) : KSerializer<T> {
    /**
     * A primitive STRING descriptor, so JSON sees "abc" rather than an object holding "abc".
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(getter(value))
    override fun deserialize(decoder: Decoder): T = factory(decoder.decodeString())
}

/** The SHA-256 of this string as lowercase hex. */
fun String.secureHash(): String =
    MessageDigest.getInstance("SHA-256").digest(encodeToByteArray()).joinToString("") { "%02x".format(it) }
