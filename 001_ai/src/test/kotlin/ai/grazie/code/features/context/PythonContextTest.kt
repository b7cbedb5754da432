/*
 * Builds a small Python project in a temporary directory and runs two Python context collection
 * strategies, looked up by name, over its `app/main.py`. The first strategy is expected to list
 * the project files that the imports resolve to, in import order. The second is expected to give a
 * declarations-only outline of each imported file. The native parser is warmed up before either
 * strategy runs.
 */
package ai.grazie.code.features.context

import ai.grazie.code.features.cli.LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure3
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.python.cli.completion.context.pythonContextCollectionStrategies
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals

class PythonContextTest {
    @Test
    fun `the imported modules and packages, and their declarations, are the context of a Python file`() = runBlocking<Unit> {
        // The real path is taken so that `relativize` below works against the same resolved form
        // of the directory.
        val root = Files.createTempDirectory("py").toRealPath()
        root.resolve("app").createDirectories()
        root.resolve("pkg/sub").createDirectories()
        val main = root.resolve("app/main.py").apply {
            // The imports cover a standard-library module with no file under root, a package
            // submodule, an aliased module of a subpackage, and a relative sibling import; the
            // body uses `util.go` and `h.x`.
            writeText("import os\nfrom pkg import util\nfrom pkg.sub import helper as h\nfrom . import sibling\n\ndef run():\n    return util.go() + h.x\n")
        }
        // The empty package initializer is expected among the imported files. It has no entry
        // among the declarations, since it declares nothing.
        root.resolve("pkg/__init__.py").writeText("")
        // The expected outline of this file is `def go():\nclass Tool:\n    def use(self, a):`.
        // Bodies are dropped, signatures keep their indentation, and the underscore-prefixed
        // `_hidden` is left out.
        root.resolve("pkg/util.py").writeText("def go():\n    return 1\n\ndef _hidden():\n    pass\n\nclass Tool:\n    def use(self, a):\n        return a\n")
        root.resolve("pkg/sub/helper.py").writeText("x = 1\n")
        root.resolve("app/sibling.py").writeText("y = 2\n")
        val syntax = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Python to LanguageSupportGetContextCollectionStrategiesSyntaxNodeProviderClosure3))
        syntax.parse("x = 1", Language.Python) // loads the native parser before the strategies' 300 ms soft timeout runs
        // `getValue` throws if no strategy carries the requested name, so a renamed strategy fails
        // here rather than at the assertion.
        val strategies = pythonContextCollectionStrategies(root, syntax).associateBy { it.name }
        val files = strategies.getValue("ImportedModulesAndPackages").contexts(main, 0).toList().map { root.relativize(it.path).toString() }
        // The `os` import has no file in the project and is absent. `from pkg import util` yields
        // the package's `__init__.py` before `util.py`.
        assertEquals(listOf("pkg/__init__.py", "pkg/util.py", "pkg/sub/helper.py", "app/sibling.py"), files)
        // The declarations result has one entry per non-empty imported file, as a file name paired
        // with its outline text.
        val declarations = strategies.getValue("ImportedModulesAndPackagesDeclarations").contexts(main, 0).toList()
        assertEquals(
            listOf("util.py" to "def go():\nclass Tool:\n    def use(self, a):", "helper.py" to "x = 1", "sibling.py" to "y = 2"),
            declarations.map { it.path.fileName.toString() to it.content },
        )
    }
}
