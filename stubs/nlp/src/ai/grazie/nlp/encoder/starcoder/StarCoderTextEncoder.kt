// Stand-in for the NLP library's StarCoder encoder (ai.grazie.nlp), which can't be had: hands the
// byte-pair encoding on to jtokkit's served vocabulary (cl100k_base), loaded once.
package ai.grazie.nlp.encoder.starcoder

import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.utils.mpp.DataLoader
import com.knuddels.jtokkit.Encodings
import com.knuddels.jtokkit.api.Encoding
import com.knuddels.jtokkit.api.EncodingType
import com.knuddels.jtokkit.api.IntArrayList

class StarCoderTextEncoder private constructor(private val encoding: Encoding) : TextEncoder {
    /**
     * addSpecialTokens is ignored here: encodeOrdinary adds no markers, and the ids are
     * cl100k_base ids, not StarCoder's.
     */
    override fun encodeAsIds(text: String, addSpecialTokens: Boolean): List<Int> = encoding.encodeOrdinary(text).boxed()

    override fun encodeAsTokens(text: String): List<String> {
        val tokens = mutableListOf<String>()
        val pending = java.io.ByteArrayOutputStream()
        val ids = encoding.encodeOrdinary(text)
        for (i in 0 until ids.size()) {
            pending.write(encoding.decodeBytes(IntArrayList().apply { add(ids.get(i)) }))
            // A token may end inside a multi-byte character; it then joins the next one.
            val decoded = runCatching { Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(pending.toByteArray())).toString() }.getOrNull()
            if (decoded != null || i == ids.size() - 1) {
                tokens += decoded ?: pending.toByteArray().decodeToString()
                pending.reset()
            }
        }
        return tokens
    }

    override fun decodeFromTokens(tokens: List<String>): String = tokens.joinToString("")

    companion object {
        private val instance by lazy { StarCoderTextEncoder(Encodings.newLazyEncodingRegistry().getEncoding(EncodingType.CL100K_BASE)) }

        /** The encoder; its vocabulary comes with jtokkit, so [loader] is not read. */
        suspend fun load(loader: DataLoader): StarCoderTextEncoder = instance
    }
}
