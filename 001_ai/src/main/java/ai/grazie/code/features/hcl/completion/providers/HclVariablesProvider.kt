package ai.grazie.code.features.hcl.completion.providers

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow

/** The `variable` and `locals` blocks of an HCL file, each as its text. */
interface HclVariablesProvider<Path> {
    suspend fun collectVariableAndLocalsBlocks(file: Path): Flow<String>
}

/**
 * Emits each top-level `variable "name" { ... }` and `locals { ... }` block of [text], up to its
 * matching closing brace (braces inside strings and comments aside).
 */
internal class RegexHclVariablesProviderCollectVariableAndLocalsBlocksClosure2(
    private val text: CharSequence,
) : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) {
        for (start in BLOCK_START.findAll(text)) {
            var depth = 0
            // Starting at the match's last character, the opening brace, makes the first step
            // raise the depth to 1.
            var index = start.range.last
            var quote = false
            while (index < text.length) {
                val char = text[index]
                when {
                    // Inside a string a backslash skips the next character, so an escaped quote
                    // does not end the string.
                    quote && char == '\\' -> index++
                    char == '"' -> quote = !quote
                    quote -> Unit
                    // A comment jumps to its line break, which the index++ below then steps over;
                    // a comment without one ends the scan.
                    char == '#' || (char == '/' && text.getOrNull(index + 1) == '/') -> index = text.indexOf('\n', index).let { if (it < 0) text.length else it }
                    char == '{' -> depth++
                    char == '}' -> if (--depth == 0) break
                }
                index++
            }
            // A block whose brace is never closed reaches the end of the text and is not emitted.
            if (depth == 0 && index < text.length) collector.emit(text.substring(start.range.first, index + 1))
        }
    }

    private companion object {
        /**
         * MULTILINE lets ^ match at each line start, so only keywords that begin a line, after
         * spaces or tabs, open a block.
         */
        val BLOCK_START = Regex("""^[ \t]*(?:variable\s+"[^"]*"|locals)\s*\{""", RegexOption.MULTILINE)
    }
}
