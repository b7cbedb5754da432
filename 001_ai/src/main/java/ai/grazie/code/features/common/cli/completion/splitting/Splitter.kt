/*
 * Derives directory splitting from per-file splitting: splitDirectory prints the configuration and
 * selects files at once, but splitFile runs only as the returned sequence is consumed. A file
 * whose splitting throws is reported to stderr and yields no splits.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path
import kotlin.text.trimIndent

interface Splitter {
    fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split>

    fun splitDirectory(configuration: SplittingConfiguration): Sequence<Split> {
        println(
            """
                Splitting with the following configuration:
                $configuration
            """.trimIndent()
        )

        return configuration
            .selectFilesForSplitting()
            .flatMap {
                try {
                    splitFile(it, configuration.fileConfiguration)
                } catch (e: Throwable) {
                    System.err.println("Failed to split file $it: $e")
                    emptyList<Split>()
                }
            }
    }
}
