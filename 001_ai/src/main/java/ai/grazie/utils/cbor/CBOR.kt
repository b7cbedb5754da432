/*
 * Thin wrapper that encodes values to CBOR bytes and decodes them back through a configured
 * kotlinx Cbor instance.
 */
package ai.grazie.utils.cbor

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.serializer

abstract class CBOR(
    val cbor: Cbor
) {
    fun <T : Any> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray {
        return cbor.encodeToByteArray(serializer, value)
    }

    /**
     * The serializer is taken from the static type T at the call site, so a subtype passed as T
     * uses T's serializer.
     */
    inline fun <reified T : Any> bytes(value: T): ByteArray {
        return bytes(serializer<T>(), value)
    }

    fun <T> parse(serializer: DeserializationStrategy<T>, value: ByteArray): T {
        return cbor.decodeFromByteArray(serializer, value)
    }

    companion object

    /**
     * Shared instance that skips keys in the input that the target type does not declare, instead
     * of failing.
     */
    object Default : CBOR(
        Cbor { ignoreUnknownKeys = true }
    )
}
