/*
 * Models which programming languages something applies to: an explicit non-empty set, every
 * language, or none. Membership checks and iteration branch on these three cases. Iterating over
 * Any throws, because Any has no finite list. Ready-made completion sets group related languages,
 * such as C with C++ or JavaScript with TypeScript, so a check against either language matches
 * both.
 */
package ai.grazie.code.files.model

/**
 * Set of supported programming languages.
 */
sealed class LanguageSet {

    /**
     * Wrapper for only some values here and other values should be disabled.
     */
    class Some private constructor(val languages: Set<Language>) : LanguageSet() {
        /**
         * The secondary constructor always passes at least the first language, so this check holds
         * for every instance it builds.
         */
        init {
            check(languages.isNotEmpty())
        }

        /**
         * Duplicates collapse, so Some(Language.Go, Language.Go) holds one element.
         */
        constructor(language: Language, vararg languages: Language) : this(languages.toSet() + language)
    }

    object Any : LanguageSet()

    object None : LanguageSet()

    /**
     * A one-language Some prints as that language alone, with no brackets.
     */
    override fun toString(): String = when (this) {
        is Some -> if (languages.size == 1) languages.single().toString() else languages.toString()
        Any -> "[any]"
        None -> "[none]"
    }

    companion object {
        fun of(language: Language, vararg languages: Language): LanguageSet = Some(language, *languages)
    }

    /**
     * Checks if the given language is in this set.
     */
    operator fun contains(language: Language?): Boolean = when (this) {
        is Some -> language in languages
        // Any accepts even a null language, while Some never contains null because its elements
        // are non-null.
        Any -> true
        None -> false
    }

    fun forEach(action: (Language) -> Unit) = when(this) {
        is Some -> languages.forEach(action)
        None -> {}
        // Callers must handle Any separately before iterating, because this branch always throws.
        Any -> throw UnsupportedOperationException("Cannot iterate over Any LanguageSet")
    }

    /**
     * The languages we support in the completion.
     */
    object Completion {
        object Jet {
            val CPP = LanguageSet.of(Language.C, Language.CPP)
            val CSS = LanguageSet.of(Language.CSS, Language.HTML)
            val CSharp = LanguageSet.of(Language.CSharp)
            val Go = LanguageSet.of(Language.Go)
            val Groovy = LanguageSet.of(Language.Groovy)
            val HCL = LanguageSet.of(Language.HCL)
            val HTML = LanguageSet.of(Language.CSS, Language.HTML)
            val JSON = LanguageSet.of(Language.JSON)
            val Java = LanguageSet.of(Language.Java)
            val JavaScript = LanguageSet.of(Language.JavaScript, Language.TypeScript)
            val Jupyter = LanguageSet.of(Language.Jupyter)
            /**
             * Kotlin completion also covers KotlinScript files, and a check against either
             * language matches this set.
             */
            val Kotlin = LanguageSet.of(Language.Kotlin, Language.KotlinScript)
            val Markdown = LanguageSet.of(Language.Markdown)
            val PHP = LanguageSet.of(Language.PHP)
            val Python = LanguageSet.of(Language.Python)
            val Ruby = LanguageSet.of(Language.Ruby)
            val Rust = LanguageSet.of(Language.Rust)
            val Scala = LanguageSet.of(Language.Scala)
            val Shell = LanguageSet.of(Language.Shell)
            val Swift = LanguageSet.of(Language.Swift)
            val TOML = LanguageSet.of(Language.TOML)
            /**
             * This set holds the same two languages as JavaScript, so either property accepts both
             * JavaScript and TypeScript.
             */
            val TypeScript = LanguageSet.of(Language.JavaScript, Language.TypeScript)
            val XML = LanguageSet.of(Language.XML)
            val YAML = LanguageSet.of(Language.YAML)

            // Callers spell some sets in lower camel case too (other JVM names, as the getters would clash).
            @get:JvmName("cSharpSet") val cSharp get() = CSharp
            @get:JvmName("goSet") val go get() = Go
            @get:JvmName("javaSet") val java get() = Java
            @get:JvmName("javaScriptSet") val javaScript get() = JavaScript
            @get:JvmName("kotlinSet") val kotlin get() = Kotlin
            @get:JvmName("rubySet") val ruby get() = Ruby
            @get:JvmName("rustSet") val rust get() = Rust
            @get:JvmName("scalaSet") val scala get() = Scala
            @get:JvmName("shellSet") val shell get() = Shell
            @get:JvmName("typeScriptSet") val typeScript get() = TypeScript
        }
    }
}
