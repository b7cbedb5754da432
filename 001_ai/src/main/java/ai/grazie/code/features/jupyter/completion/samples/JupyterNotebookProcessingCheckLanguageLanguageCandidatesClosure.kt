/*
 * Wraps a notebook as a deferred Boolean check; invoking it returns
 * getLanguageFromKernelspecLanguage for that notebook.
 */
package ai.grazie.code.features.jupyter.completion.samples

internal class JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure(
    private val notebook: JupyterNotebookProcessing.Notebook
) : () -> Boolean {
    override operator fun invoke(): Boolean = JupyterNotebookProcessing.getLanguageFromKernelspecLanguage(notebook)
}
