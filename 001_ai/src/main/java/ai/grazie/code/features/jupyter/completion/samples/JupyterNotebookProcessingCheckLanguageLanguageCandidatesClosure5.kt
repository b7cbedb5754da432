/*
 * Wraps a notebook as a deferred Boolean check; invoking it returns getLanguageFromMimetype for
 * that notebook.
 */
package ai.grazie.code.features.jupyter.completion.samples

internal class JupyterNotebookProcessingCheckLanguageLanguageCandidatesClosure5(private val notebook: JupyterNotebookProcessing.Notebook) : () -> Boolean {
    override operator fun invoke(): Boolean = JupyterNotebookProcessing.getLanguageFromMimetype(notebook)
}
