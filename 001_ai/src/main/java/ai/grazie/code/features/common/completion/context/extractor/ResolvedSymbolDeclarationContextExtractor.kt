/*
 * Looks up the declaration of the symbol at the source position stored on a context path and emits
 * it as a single context. Nothing is emitted when the provider does not apply to the path, when
 * the path has no SourcePositionKey, or when the declaration text is blank.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.collector.SourcePositionKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.utils.annotations.ExperimentalAPI

import kotlinx.coroutines.flow.FlowCollector

/**
 * Extracts declarations of symbols (associated with [SourcePositionKey]) from [ContextPath].
 */
@ExperimentalAPI
class ResolvedSymbolDeclarationContextExtractor<Path>(
  private val declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
) : FromPathContextExtractor<Path> {

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
    if (!declarationByOffsetProvider.isApplicable(path.path)) return
    val position = path.get(SourcePositionKey) ?: return
    val declaration = declarationByOffsetProvider.getDeclaration(path.path, position.offset)
    // A blank result counts as no usable declaration, so it is dropped rather than emitted as an
    // empty context.
    if (declaration.isBlank()) return

    emit(CollectedContext(path.path, declaration, path.origin, contextType))
  }

  companion object {
    val contextType = ContextType(id = "resolved-declaration", name = "ResolvedDeclaration")
  }
}
