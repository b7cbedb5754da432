package ai.grazie.code.files.model

/**
 * The registered programming languages, each with the file extensions it is found by.
 */
enum class Language(vararg val extensions: String) {
    /**
     * findByExtension takes the first language listing an extension, so an extension repeated
     * further down would never be found.
     */
    C("c", "h"),
    CPP("cpp", "cc", "cxx", "hpp", "hh", "hxx"),
    CSS("css", "scss", "sass", "less"),
    CSharp("cs"),
    Go("go"),
    Groovy("groovy", "gradle"),
    HCL("tf", "hcl", "tfvars"),
    HTML("html", "htm"),
    JSON("json"),
    Java("java"),
    JavaScript("js", "jsx", "mjs", "cjs"),
    Jupyter("ipynb"),
    Kotlin("kt"),
    /**
     * Scripts are KotlinScript, not Kotlin, so a check for Kotlin does not match them.
     */
    KotlinScript("kts"),
    Markdown("md"),
    PHP("php"),
    Python("py"),
    Ruby("rb"),
    Rust("rs"),
    Scala("scala"),
    Shell("sh", "bash", "zsh"),
    Swift("swift"),
    TOML("toml"),
    TypeScript("ts", "tsx", "mts", "cts"),
    XML("xml"),
    YAML("yaml", "yml"),
    /**
     * Unknown lists no extension, so findByExtension never returns it.
     */
    Unknown;

    companion object {
        // Callers spell some languages in lower camel case too.
        val c get() = C
        val go get() = Go
        val hcl get() = HCL
        val java get() = Java
        val javaScript get() = JavaScript
        val jupyter get() = Jupyter
        val kotlin get() = Kotlin
        val kotlinScript get() = KotlinScript
        val python get() = Python
        val rust get() = Rust
        val typeScript get() = TypeScript
        val unknown get() = Unknown

        /**
         * In declaration order, with Unknown last.
         */
        fun registeredLanguages(): List<Language> = entries

        /** The language of a file [extension] (without the dot, any case), or null for an unknown one. */
        fun findByExtension(extension: String): Language? =
            entries.firstOrNull { extension.lowercase() in it.extensions }
    }
}
