package com.jetbrains.ml.api.feature

/**
 * Util for the utils like [FeatureSet], operating within certain namespace. Every feature name of this [FeatureSet], must be preceded by the namespace and separator
 */
interface InNamespaceUtil {
    val namespace: String
    val namespaceSeparator: Char

    /**
     * Converts [this] feature set to [FeatureSet] with local feature names, whose methods accept local features
     */
    fun FeatureSet.toLocal(): FeatureSet {
        val globalSet = this

        return object: FeatureSet {
            override fun contains(signature: FeatureSignature): Boolean =
                signature.toGlobalSignature() in globalSet

            /**
             * Local signatures are made global before the lookup, and the missing ones are
             * returned in local form.
             */
            override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> =
                globalSet.selectMissingSignatures(provided.map { it.toGlobalSignature() }).map { it.toLocalSignature() }
        }
    }

    fun FeatureSignature.toGlobalSignature() = FeatureSignature(name.toGlobalName(), type, fusMetadata)

    fun FeatureSignature.toLocalSignature() = FeatureSignature(name.toLocalName(), type, fusMetadata)

    fun<T> FeatureDeclaration<T>.toGlobal() = FeatureDeclaration<T>(name.toGlobalName(), type, fusMetadata)

    fun Feature.toGlobal() = withName(name.toGlobalName())

    fun String.toLocalName(): String {
        // Splits at the first separator and does not compare the prefix with namespace: with '.'
        // as the separator, "a.b.c" becomes "b.c".
        val localNameStart = indexOf(namespaceSeparator)
        require(localNameStart != -1) { "$this is not in namespace $namespace" }

        return substring(localNameStart + 1)
    }

    /**
     * With namespace "ns" and separator '/', "x" becomes "ns/x".
     */
    fun String.toGlobalName() = namespace + namespaceSeparator + this
}
