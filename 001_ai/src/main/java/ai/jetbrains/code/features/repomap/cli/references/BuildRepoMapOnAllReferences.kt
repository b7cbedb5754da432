/*
 * Builds a repo map over the Java, JavaScript, Kotlin, Python and TypeScript files of a workspace
 * snapshot by linking each reference to the symbols it resolves to. The second function wires
 * shared language, document and syntax-node providers into three parts: per-language reference
 * providers, a mutable symbol index fed by per-language symbol collectors, and a resolve provider
 * that looks symbols up in that index. The first function then runs two timed phases in a fixed
 * order. It fills the symbol index from every snapshot file first, and only then submits each file
 * to the repo map and waits for the results.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PythonPsiParser
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import java.nio.file.Path
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlin.time.measureTime
import org.jetbrains.annotations.TestOnly

/**
 * Suspends until both phases have finished, then returns the repo map, which shares the symbol
 * index built here.
 */
suspend fun buildRepoMapOnAllReferences(
  snapshot: WorkspaceSnapshot,
  cs: CoroutineScope,
  dispatcher: CoroutineDispatcher = Dispatchers.Default,
  concurrency: Int = RepoMap.DEFAULT_CONCURRENCY,
): RepoMap<Path, SyntaxNode> {
  // The language list in this message matches the five parsers, reference providers and symbol
  // collectors registered below.
  println("Building a RepoMap on all references for ${snapshot.files.size} files. Supported languages: Java, JavaScript, Kotlin, Python and TypeScript")

  // The index comes back empty. It must be built before any file is processed, because the resolve
  // provider inside the repo map reads from this same index.
  val (symbolIndex, repoMap) = createEmptyIndexAndRepoMapOnAllReferences(
    workspaceProvider = snapshot.workspaceProvider,
    cs = cs,
    dispatcher = dispatcher,
    concurrency = concurrency,
  )

  val symbolIndexTime = measureTime {
    // Turns the snapshot's file list into a flow so the index can consume it, and the phase is
    // measured only once the call returns.
    symbolIndex.build(snapshot.files.asFlow())
  }
  println("Symbol index has been built in $symbolIndexTime")

  val repoMapTime = measureTime {
    // The wait sits after the loop and inside the timing block, so the reported time covers the
    // requested files and not just their submission.
    for (file in snapshot.files) {
      repoMap.processFile(file)
    }
    repoMap.waitForRequestedFilesToBeProcessed()
  }
  println("RepoMap has been built in $repoMapTime")
  return repoMap
}

/**
 * Returns an unbuilt index paired with a repo map over it, so callers, including tests, control
 * when the index is filled.
 */
@TestOnly
fun createEmptyIndexAndRepoMapOnAllReferences(
  workspaceProvider: WorkspaceProvider<Path>,
  cs: CoroutineScope,
  dispatcher: CoroutineDispatcher = Dispatchers.Default,
  concurrency: Int = RepoMap.DEFAULT_CONCURRENCY,
): Pair<MutableSymbolIndex<Path>, RepoMap<Path, SyntaxNode>> {
  // The same language and document providers are passed to every component below, so all of them
  // classify and read files the same way.
  val languageProvider: LanguageProvider<Path> = JVMLanguageProvider
  val documentProvider = JVMDocumentProvider
  // A single syntax-node provider instance is shared by all reference providers and symbol
  // collectors. Each parser is given as a lambda, so calling it creates a new parser instance.
  val cachedSyntaxNodeProvider: SyntaxNodeProvider<Path> = CachedSyntaxNodeProvider(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    parserProviders = mapOf(
      Language.Java to { JavaPsiParser() },
      Language.JavaScript to { JsxPsiParser() },
      Language.Kotlin to { KotlinPsiParser() },
      Language.Python to { PythonPsiParser() },
      Language.TypeScript to { TxPsiParser() },
    )
  )
  // Combines the five language-specific reference providers behind one provider for the repo map.
  val references: ReferenceProvider<Path, SyntaxNode> = ComposedReferenceProvider(listOf(
    JavaReferenceProviderForRepoMap(languageProvider, documentProvider, cachedSyntaxNodeProvider),
    JavascriptReferenceProviderForRepoMap(languageProvider, documentProvider, cachedSyntaxNodeProvider),
    KotlinReferenceProviderForRepoMap(languageProvider, documentProvider, cachedSyntaxNodeProvider),
    PythonReferenceProviderForRepoMap(languageProvider, documentProvider, cachedSyntaxNodeProvider),
    TypescriptReferenceProviderForRepoMap(languageProvider, documentProvider, cachedSyntaxNodeProvider)
  ))
  // File selection and reading use the JVM file system providers, and the same Select is handed to
  // the repo map below.
  val symbolIndex = MutableSymbolIndex(
    symbolCollectors = listOf(
      JavaSymbolCollector(languageProvider, documentProvider, cachedSyntaxNodeProvider),
      JavascriptSymbolCollector(languageProvider, documentProvider, cachedSyntaxNodeProvider),
      KotlinSymbolCollector(languageProvider, documentProvider, cachedSyntaxNodeProvider),
      PythonSymbolCollector(languageProvider, documentProvider, cachedSyntaxNodeProvider),
      TypescriptSymbolCollector(languageProvider, documentProvider, cachedSyntaxNodeProvider)
    ),
    fileSystemProviderSelect = JVMFileSystemProvider.Select,
    fileSystemProviderRead = JVMFileSystemProvider.Read,
    languageProvider = languageProvider,
    workspaceProvider = workspaceProvider,
  )
  // With no local resolve providers, references resolve against
  // the shared symbol index, keyed by the start offset of each node.
  val resolveProvider = DummyResolveProvider(
    symbolIndex = symbolIndex,
    localResolveProviders = listOf(),
    languageProvider = languageProvider,
    documentProvider = documentProvider,
  ).useNodeStartOffsetAsReference()
  // The index returned in the pair is the same object the repo map and resolve provider use, so
  // building it later affects both.
  return symbolIndex to RepoMap(
    referenceProvider = references,
    resolveProvider = resolveProvider,
    select = JVMFileSystemProvider.Select,
    cs = cs,
    dispatcher = dispatcher,
    concurrency = concurrency,
    symbolIndex = symbolIndex,
  )
}
