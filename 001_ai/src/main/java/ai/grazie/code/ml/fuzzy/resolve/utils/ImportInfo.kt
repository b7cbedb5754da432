/*
 * Extracts the import declarations of a Java, Kotlin, Python, JavaScript or TypeScript syntax tree
 * into serializable ImportInfo records. The companion's build picks a branch by language and scans
 * only the root's direct children. It then descends through fixed findFirstChild lookups driven by
 * predicate objects to read package text, imported names and aliases. Each branch first emits one
 * record per imported name, and a statement missing a required child is dropped rather than
 * raising. The whole list then goes through groupImports, which merges records sharing a package
 * string and import-all flag; any other language yields an empty list.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import kotlinx.serialization.Serializable

/**
 * Imports of one package: its text, a wildcard flag and the imported items with optional aliases.
 * In build's result each packageString and importAll pair occurs at most once.
 */
@Serializable
data class ImportInfo(
    val packageString: String,
    val importAll: Boolean,
    val items: List<ImportItem>,
) {
    companion object {
        /**
         * The result depends on the tree shape each predicate expects, since lookups go a fixed
         * number of levels down from the root's children.
         */
        fun build(ast: SyntaxNode, language: Language): List<ImportInfo> {
            return if (language == Language.java) {
                // In the Java branch each matching child is expanded into its own children, and
                // each of those gives at most one record holding a single item with a null alias.
                ast.children()
                    .filter(ImportInfoCompanionBuildImportNodesClosure)
                    .flatMap(ImportInfoCompanionBuildImportNodesClosure2)
                    .mapNotNull { importStatement ->
                        val importStatementNode = importStatement.findFirstChild(ImportInfoCompanionBuildImportClosure) ?: return@mapNotNull null

                        // A missing package or identifier node drops only this statement through
                        // the null return; mapNotNull keeps the other statements.
                        val packageStrNode = importStatementNode.findFirstChild(ImportInfoCompanionBuildPackageStrNodeClosure) ?: return@mapNotNull null
                        val packageStr = packageStrNode.getTextAsStr()

                        val identifierNode = importStatementNode.findFirstChild(ImportInfoCompanionBuildIdentifierNodeClosure) ?: return@mapNotNull null
                        val identifier = identifierNode.getTextAsStr()

                        // The flag is part of the grouping key, so the same package imported with
                        // and without it ends up in two separate records.
                        val importAll = importStatementNode.findFirstChild(ImportInfoCompanionBuildImportAllClosure) != null

                        ImportInfo(
                            packageStr,
                            importAll,
                            listOf(ImportItem(identifier, null))
                        )
                    }
                    .toList()
                    .let { groupImports(it) }
            } else if (language == Language.kotlin) {
                // The Kotlin branch follows the Java steps, but it also reads an optional alias
                // for the item.
                ast.children()
                    .filter(ImportInfoCompanionBuildImportNodesClosure3)
                    .flatMap(ImportInfoCompanionBuildImportNodesClosure4)
                    .mapNotNull { importStatement ->
                        val importStatementNode = importStatement.findFirstChild(ImportInfoCompanionBuildImportClosure2) ?: return@mapNotNull null

                        val packageStrNode = importStatementNode.findFirstChild(ImportInfoCompanionBuildPackageStrNodeClosure2) ?: return@mapNotNull null
                        val packageStr = packageStrNode.getTextAsStr()

                        val identifierNode = importStatementNode.findFirstChild(ImportInfoCompanionBuildIdentifierNodeClosure2) ?: return@mapNotNull null
                        val identifier = identifierNode.getTextAsStr()

                        val importAll = importStatement.findFirstChild(ImportInfoCompanionBuildImportAllClosure2) != null

                        // The alias is read two levels down. If either level is missing, the item
                        // gets a null alias instead of the statement being skipped.
                        val aliasNode = importStatement.findFirstChild(ImportInfoCompanionBuildAliasNodeClosure)
                            ?.findFirstChild(ImportInfoCompanionBuildAliasNodeClosure2)
                            ?.let(::getTextAsStr)

                        ImportInfo(
                            packageStr,
                            importAll,
                            listOf(ImportItem(identifier, aliasNode))
                        )
                    }
                    .toList()
                    .let { groupImports(it) }
            } else if (language == Language.python) {
                // A mutable list collects the records because one Python statement may hold
                // several elements, and each element adds its own record.
                val imports = mutableListOf<ImportInfo>()

                ast.children()
                    .filter(ImportInfoCompanionBuildImportStmtsClosure)
                    .forEach { importStatement ->
                        importStatement.children()
                            .filter(ImportInfoCompanionBuildImportElementsClosure)
                            .forEach inner@ { importElement ->
                                if (importStatement.type == PyElementTypes.IMPORT_STATEMENT) {
                                    val refExpr = importElement.findFirstChild(ImportInfoCompanionBuildRefExprClosure) ?: return@inner

                                    // The package is first looked up through a two-step path
                                    // inside the reference. If either step misses, a one-step
                                    // lookup is tried, and the element is skipped only when both
                                    // fail.
                                    val packageNode =
                                        refExpr
                                            .let { it.findFirstChild(ImportInfoCompanionBuildPackageNodeClosure) }
                                            ?.let { it.findFirstChild(ImportInfoCompanionBuildPackageNodeClosure2) }
                                            ?: refExpr
                                                .let { it.findFirstChild(ImportInfoCompanionBuildPackageNodeClosure3) }
                                            ?: return@inner

                                    val packageStr = packageNode.getTextAsStr()

                                    // A missing item node gives an empty name rather than a skip,
                                    // so the element still records its package.
                                    val itemStr = refExpr
                                        .let { it.findFirstChild(ImportInfoCompanionBuildItemNodeClosure) }
                                        ?.let(::getTextAsStr)
                                        ?: ""

                                    val asNode = importElement.findFirstChild(ImportInfoCompanionBuildAsNodeClosure)
                                    // The alias text is kept only when the separate as-node
                                    // exists. Otherwise it stays null even if an alias child was
                                    // found.
                                    val asStr = importElement.findFirstChild(ImportInfoCompanionBuildAliasNodeClosure3)
                                        ?.let(::getTextAsStr)
                                        ?.takeIf { asNode != null }

                                    imports.add(
                                        ImportInfo(
                                            packageStr,
                                            false,
                                            listOf(ImportItem(itemStr, asStr))
                                        )
                                    )
                                } else {
                                    // All elements of one statement share this package. After
                                    // grouping they fold into one record per import-all flag,
                                    // holding all their items.
                                    val packageNode = importStatement.findFirstChild(ImportInfoCompanionBuildPackageNodeClosure4)
                                        ?: return@inner

                                    val packageStr = packageNode.getTextAsStr()

                                    val itemStr = importElement.findFirstChild(ImportInfoCompanionBuildItemNodeClosure2)
                                        ?.let(::getTextAsStr)
                                        ?: ""

                                    // Only a star element sets the wildcard flag. Its item name is
                                    // whatever the item lookup finds, or empty.
                                    val importAll = importElement.type == PyElementTypes.STAR_IMPORT_ELEMENT

                                    val asStr = importElement.findFirstChild(ImportInfoCompanionBuildAliasNodeClosure4)
                                        ?.let(::getTextAsStr)

                                    imports.add(
                                        ImportInfo(
                                            packageStr,
                                            importAll,
                                            listOf(ImportItem(itemStr, asStr))
                                        )
                                    )
                                }
                            }
                    }

                // Grouping runs once over the records of every statement, so the same package
                // imported by separate statements is merged as well.
                groupImports(imports)
            } else if (language == Language.javaScript || language == Language.typeScript) {
                // JavaScript and TypeScript share one branch. Each matching top-level child is
                // handled as a single declaration.
                val importDeclarations = ast.children()
                    .filter(ImportInfoCompanionBuildImportDeclarationsClosure)

                val importInfos = mutableListOf<ImportInfo>()

                for (importDeclaration in importDeclarations) {
                    val fromClause = importDeclaration.findFirstChild(ImportInfoCompanionBuildFromClauseIdClosure)
                        ?.findFirstChild(ImportInfoCompanionBuildFromClauseIdClosure2)

                    // A declaration without a from-clause records its package with one item that
                    // has an empty name and no alias. The continue then skips the binding scan
                    // below.
                    if (fromClause == null) {
                        val packageNode = importDeclaration.findFirstChild(ImportInfoCompanionBuildPackageNodeClosure5) ?: continue
                        val packageStr = packageNode.getTextAsStr()
                        importInfos.add(ImportInfo(packageStr, false, listOf(ImportItem("", null))))
                        continue
                    }

                    // Only IMPORTED_BINDING and NAMED_IMPORTS children produce items, and each
                    // item becomes its own record keyed by the from-clause text. Other child types
                    // are ignored.
                    for (node in importDeclaration.children()) {
                        if (node.type == BasicJavaScriptStubElementTypes.IMPORTED_BINDING) {
                            val itemStr =
                                node.findFirstChild(ImportInfoCompanionBuildNameClosure)
                                    ?.let { it.getTextAsStr() } ?: ""
                            importInfos.add(ImportInfo(fromClause.getTextAsStr(), false, listOf(ImportItem(itemStr, null))))
                        } else if (node.type == BasicJavaScriptStubElementTypes.NAMED_IMPORTS) {
                            val importSpecifiers = node.children()
                                .filter(ImportInfoCompanionBuildImportSpecifiersClosure)

                            for (importSpecifier in importSpecifiers) {
                                // A specifier without a name node is still recorded with an empty
                                // name, so its alias alone can tell it apart during deduplication.
                                val specifierName = importSpecifier.findFirstChild(ImportInfoCompanionBuildNameClosure2)
                                    ?.let { it.getTextAsStr() } ?: ""
                                val alias = importSpecifier.findFirstChild(ImportInfoCompanionBuildAliasClosure)
                                    ?.findFirstChild(ImportInfoCompanionBuildAliasClosure2)
                                    ?.let { it.getTextAsStr() }

                                importInfos.add(
                                    ImportInfo(
                                        fromClause.getTextAsStr(),
                                        false,
                                        listOf(ImportItem(specifierName, alias))
                                    )
                                )
                            }
                        }
                    }
                }

                groupImports(importInfos)
            } else {
                // Any language without a branch gets an empty list, not an error.
                return emptyList()
            }
        }

        /**
         * Records are grouped by their package and flag pair in order of first appearance, and
         * their items are concatenated and deduplicated by name and alias. For example, ("a",
         * false, [X]), ("a", false, [X]) and ("a", true, [Y]) become ("a", false, [X]) and ("a",
         * true, [Y]).
         */
        private fun groupImports(imports: List<ImportInfo>) =
            imports
                .groupBy { imp -> imp.packageString to imp.importAll }
                .map { (see, imp) ->
                    ImportInfo(
                        see.first,
                        see.second,
                        imp.flatMap { it.items }.distinctBy { it.name to it.alias }
                    )
                }
    }
}
