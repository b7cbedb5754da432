/*
 * Fetches a file's text through the injected document provider and returns a cold flow whose body,
 * built from that text, emits the strings.
 */
package ai.grazie.code.features.hcl.completion.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class RegexHclVariablesProvider<Path, Document : Any>(
    private val documentProvider: DocumentProvider<Path, Document>
) : HclVariablesProvider<Path> {
    override suspend fun collectVariableAndLocalsBlocks(file: Path): Flow<String> {
        // A path with no text yields an empty flow.
        val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        return flow(RegexHclVariablesProviderCollectVariableAndLocalsBlocksClosure2(documentText))
    }
}
