/*
 * Turns a byte count into short text with one decimal place, using 1024-based kilobyte and
 * megabyte units.
 */
package ai.grazie.code.files.model

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline
import kotlin.math.pow

/**
 * Size of a file in bytes.
 */
@Serializable
@JvmInline
value class FileSize(val bytes: Long) {
    val display: String
        get() = when {
            bytes == 0L -> "0 bytes"
            bytes >= MB -> "${(bytes.toDouble() / MB).formatDecimals(1)} mb"
            // Any count up to 102 bytes, and any negative count, ends up here.
            bytes.toDouble() / KB < 0.1 -> "<0.1 KB"
            else -> "${(bytes.toDouble() / KB).formatDecimals(1)} kb"
        }


    private fun Double.formatDecimals(decimals: Int): String {
        // Truncates rather than rounds: 1.99 becomes 19 / 10 = 1.9.
        val result = (this * 10.0.pow(decimals)).toLong() / 10.0.pow(decimals)
        // Whole results keep the trailing zero, so 2048 bytes shows as 2.0 kb.
        return if (result == result.toInt().toDouble()) {
            "${result.toInt()}.${"0".repeat(decimals)}"
        } else {
            result.toString()
        }
    }

    private companion object {
        private const val KB = 1024L
        private const val MB = KB * KB
    }
}
