package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.JaccardSimilarity
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.code.ml.fuzzy.resolve.utils.ArgumentInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

/** Whether the call passes as many arguments as the definition has parameters (any number for a variadic one). */
object ArgsCountMatches {
    /**
     * A variadic parameter may take no arguments, hence size - 1; otherwise (a, b = 1, c = 2)
     * accepts 1 to 3 arguments.
     */
    fun extract(usage: UsageInfo, parameters: List<ParameterInfo>): Boolean =
        if (parameters.any { it.isVariadic }) usage.arguments.size >= parameters.size - 1
        else usage.arguments.size in parameters.count { it.defaultValue == null }..parameters.size
}

/** The share of named arguments whose name is one of the parameters' names; 1 without named arguments. */
object ArgsParamsPrecisionSimilarity {
    fun calculate(arguments: List<ArgumentInfo>, parameters: List<ParameterInfo>): Double {
        val named = arguments.mapNotNull { it.name }
        if (named.isEmpty()) return 1.0
        val names = parameters.mapNotNull { it.name }.toSet()
        // Named arguments [x, y] against parameters named x and z give 1 / 2.
        return named.count { it in names }.toDouble() / named.size
    }
}

/** Similarities of the definition's class and the call's receiver, by three measures. */
object ClassObjectSimilarity {
    object Editex {
        fun calculate(classIdentifier: String, objectIdentifier: String): Double = EditexSimilarity.calculate(classIdentifier, objectIdentifier)
    }

    object Jaccard {
        fun calculate(classTokens: List<String>, objectTokens: List<String>): Double = JaccardSimilarity.calculate(classTokens, objectTokens)
    }

    object Dice {
        fun calculate(classIdentifier: String, objectIdentifier: String): Double = DiceSimilarity.calculate(classIdentifier, objectIdentifier)
    }
}

/** The share of the definition path's tokens that the usage path holds. */
object FilePathRecallSimilarity {
    fun calculate(usagePath: String, definitionPath: String): Double {
        val definition = definitionPath.tokenize(isPath = true).toSet()
        if (definition.isEmpty()) return 0.0
        // "src/util/Strings.kt" against usage "src/main/App.kt" shares "src" and "kt" of four
        // tokens, giving 0.5; an untokenizable definition path gives 0.0.
        return (definition intersect usagePath.tokenize(isPath = true).toSet()).size.toDouble() / definition.size
    }
}

/** The best Jaccard similarity between an import's package and the definition's path. */
object ImportJaccardSimilarity {
    fun extract(imports: List<ImportInfo>, definitionPath: String): Double {
        val path = definitionPath.tokenize(isPath = true).toSet()
        // The package is split on dots, not slashes; without imports the result is 0.0.
        return imports.maxOfOrNull { import ->
            val tokens = import.packageString.tokenize().toSet()
            val union = (tokens + path).size
            if (union == 0) 0.0 else (tokens intersect path).size.toDouble() / union
        } ?: 0.0
    }
}

/** Whether [name] is imported by itself (or as an alias), not through a whole package. */
object HasExplicitImport {
    fun extract(name: String, imports: List<ImportInfo>): Boolean = imports.any { import -> import.items.any { it.name == name || it.alias == name } }
}

/** The modifiers of a definition, as the syntax tree gives them. */
object Modifiers {
    /**
     * Accepts both the Kotlin keyword and the Java annotation.
     */
    fun isOverride(modifiers: List<String>): Boolean = "override" in modifiers || "@Override" in modifiers
    fun isPrivate(modifiers: List<String>): Boolean = "private" in modifiers
    fun isProtected(modifiers: List<String>): Boolean = "protected" in modifiers
}
