package ai.grazie.code

/**
 * The version of the code engine: the `Implementation-Version` in the manifest of the program jar,
 * or "Unknown" when the classes don't run from that jar.
 */
val CODE_ENGINE_VERSION: String by lazy { implementationVersion(CodeEngineVersion::class.java) ?: "Unknown" }

/**
 * Only its class is used, to reach the package whose manifest holds the version.
 */
private object CodeEngineVersion

/**
 * Null where the package or that manifest attribute is missing, as when classes run from
 * directories.
 */
private fun implementationVersion(type: Class<*>): String? = type.`package`?.implementationVersion

/** Fails where the jar holding [type] carries no code-engine version in its manifest. */
fun assertCodeEngineVersionIsSpecified(type: Class<*>) {
    check(implementationVersion(type) != null) {
        "The code-engine version is not specified: run the program jar, whose manifest carries Implementation-Version"
    }
}
