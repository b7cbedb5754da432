/*
 * Decides whether a path is picked for splitting: it must be a regular file whose language, as
 * found by JVMLanguageProvider, is in the given set.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path
import kotlin.io.path.isRegularFile

/** Whether [path] is a file of a language in [languageSet]. */
internal class SplitsIOSelectFilesForSplittingClosure2x1(
    private val languageSet: LanguageSet,
    private val path: Path,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * An undetected language gives null, which fails the == true test, so that path is rejected;
     * directories and missing paths fail isRegularFile first.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        path.isRegularFile() && JVMLanguageProvider.language(path)?.let { it in languageSet } == true
}
