/*
 * Wraps a notebook as a deferred Boolean check; invoking it returns getLanguageFromKernelspecName
 * for that notebook.
 */
package ai.grazie.code.features.jupyter.completion.samples

internal class JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure3(private val notebook: JupyterNotebookProcessing.Notebook) : () -> Boolean {
    override operator fun invoke(): Boolean = JupyterNotebookProcessing.getLanguageFromKernelspecName(notebook)
}
