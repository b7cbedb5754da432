package ai.grazie.code.insight.model

import ai.grazie.DataHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll

/** A place in a file. */
class SourcePosition<Path>(val path: Path, val offset: Int) : DataHolder() {
    /**
     * Equality and hashing use only path and offset and ignore whatever the DataHolder base holds.
     */
    override fun equals(other: Any?): Boolean = other is SourcePosition<*> && other.path == path && other.offset == offset
    override fun hashCode(): Int = 31 * path.hashCode() + offset
    override fun toString(): String = "$path:$offset"
}

/**
 * A name a file imports: from [source] (the parts of a package or module), the [symbol] (or "*"; null
 * where the import binds no name), the [alias] it is imported under, the import's text ([content]) and
 * whatever else the language's provider records ([metadata]).
 */
data class ImportedQualifiedName(
    val source: List<String>,
    val symbol: String?,
    val alias: String? = null,
    val content: String,
    val metadata: Any? = null,
) {
    /** The qualified name: `a.b.C`, `a.b.*`, or the source alone. */
    val name: String get() = (source + listOfNotNull(symbol)).joinToString(".")
}

/** A declaration found in a file: its name, the offset of its name and the kind of node it is. */
data class SymbolDefinition(val name: String, val offset: Int, val type: String?)

/** Finds where the reference at [Reference] points. */
interface ResolveProvider<Path, Reference> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun resolve(path: Path, caretOffset: Reference): Flow<SourcePosition<Path>>
}

/** Resolves references within the file they stand in. */
interface LocalResolveProvider<Path, Reference> {
    fun isApplicable(path: Path): Boolean
    suspend fun resolve(path: Path, caretOffset: Reference): List<SourcePosition<Path>>
}

/** Lists the declarations of a file. */
interface SymbolCollector<Path> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun collectSymbols(path: Path): List<SymbolDefinition>
}

/** Lists the names a file imports. */
interface ImportsProvider<Path> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun collectImports(file: Path): Flow<ImportedQualifiedName>
}

/** Tells the package a file declares. */
interface PackageProvider<Path> {
    suspend fun getPackageName(file: Path): String?
}

/** Lists the references a file makes. */
interface ReferenceProvider<Path, Reference> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun collectReferences(file: Path): Flow<Reference>

    /** The name [reference] stands for in [file]. */
    suspend fun text(file: Path, reference: Reference): String
}

/** Lists the references a request (such as a caret offset) points at in a file. */
interface ReferenceByRequestProvider<Path, Request, Reference> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun collectReferences(path: Path, request: Request): Flow<Reference>
}

/** The declaration whose name stands at an offset. */
interface DeclarationByIdentifierOffsetProvider<Path> {
    suspend fun isApplicable(path: Path): Boolean
    /** The declaration's text; empty where there is none. */
    suspend fun getDeclaration(path: Path, offset: Int): String
}

/** The declarations of a file by name. */
interface DefinitionsProvider<Path> {
    suspend fun isApplicable(path: Path): Boolean
    suspend fun getDefinitions(path: Path): Flow<SymbolDefinition>
}

/** The first of [providers] applicable to a path answers. */
class ComposedResolveProvider<Path, Reference>(private val providers: List<ResolveProvider<Path, Reference>>) : ResolveProvider<Path, Reference> {
    /**
     * Applicable when any provider is; resolve still uses only the first such.
     */
    override suspend fun isApplicable(path: Path): Boolean = providers.any { it.isApplicable(path) }
    /**
     * Only the first applicable provider answers, so list order is priority; with none applicable
     * the flow is empty.
     */
    override suspend fun resolve(path: Path, caretOffset: Reference): Flow<SourcePosition<Path>> =
        providers.firstOrNull { it.isApplicable(path) }?.resolve(path, caretOffset) ?: kotlinx.coroutines.flow.emptyFlow()
}

/**
 * Merges the references of every applicable provider in list order; text asks only the first
 * applicable one and gives "" where none applies.
 */
class ComposedReferenceProvider<Path, Reference>(private val providers: List<ReferenceProvider<Path, Reference>>) : ReferenceProvider<Path, Reference> {
    override suspend fun isApplicable(path: Path): Boolean = providers.any { it.isApplicable(path) }
    override suspend fun collectReferences(file: Path): Flow<Reference> = flow {
        // Each provider's flow is drained before the next starts, and applicability is checked
        // only when the flow is collected.
        for (provider in providers) if (provider.isApplicable(file)) emitAll(provider.collectReferences(file))
    }

    /**
     * With no applicable provider the safe call yields null, which becomes an empty string.
     */
    override suspend fun text(file: Path, reference: Reference): String =
        providers.firstOrNull { it.isApplicable(file) }?.text(file, reference).orEmpty()
}

/**
 * Concatenates the references of every applicable provider in list order.
 */
class ComposedReferenceByRequestProvider<Path, Request, Reference>(
    private val providers: List<ReferenceByRequestProvider<Path, Request, Reference>>,
) : ReferenceByRequestProvider<Path, Request, Reference> {
    override suspend fun isApplicable(path: Path): Boolean = providers.any { it.isApplicable(path) }
    override suspend fun collectReferences(path: Path, request: Request): Flow<Reference> = flow {
        for (provider in providers) if (provider.isApplicable(path)) emitAll(provider.collectReferences(path, request))
    }
}

/**
 * The first applicable provider answers; with none, the declaration is empty, as for an offset
 * with no declaration.
 */
class ComposedDeclarationByIdentifierOffsetProvider<Path>(
    private val providers: List<DeclarationByIdentifierOffsetProvider<Path>>,
) : DeclarationByIdentifierOffsetProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = providers.any { it.isApplicable(path) }
    override suspend fun getDeclaration(path: Path, offset: Int): String =
        providers.firstOrNull { it.isApplicable(path) }?.getDeclaration(path, offset).orEmpty()
}
