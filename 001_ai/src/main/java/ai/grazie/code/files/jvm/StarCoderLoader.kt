/*
 * Loads bundled resources, found relative to the StarCoderTextEncoder class, as a stream, bytes or
 * UTF-8 text, each format built on the one below.
 */
package ai.grazie.code.files.jvm

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootStreamDataLoader
import java.io.InputStream

public object StarCoderLoader : RootStreamDataLoader {
    /**
     * Throws a NullPointerException when no resource exists at the absolute path.
     */
    override fun stream(path: DataLoader.Path): InputStream =
        StarCoderTextEncoder::class.java.getResourceAsStream(path.toAbsolutePath())!!

    override suspend fun bytes(path: DataLoader.Path): ByteArray {
        return stream(path).readBytes()
    }

    override suspend fun text(path: DataLoader.Path): String {
        return bytes(path).toString(Charsets.UTF_8)
    }
}
