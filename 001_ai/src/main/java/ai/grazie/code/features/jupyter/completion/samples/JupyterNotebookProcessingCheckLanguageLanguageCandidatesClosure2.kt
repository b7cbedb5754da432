/*
 * Wraps a notebook as a deferred Boolean check; invoking it returns getLanguageFromLanguageInfo
 * for that notebook.
 */
package ai.grazie.code.features.jupyter.completion.samples

internal class JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure2(private val notebook: JupyterNotebookProcessing.Notebook) : () -> Boolean {
    override operator fun invoke(): Boolean = JupyterNotebookProcessing.getLanguageFromLanguageInfo(notebook)
}
