package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.model

/**
 * Grazie supports both staging and production API endpoints.
 */
public sealed interface GrazieEnvironment {

    /**
     * The staging environment.
     */
    public data object Staging : GrazieEnvironment

    /**
     * The production environment.
     */
    public data object Production : GrazieEnvironment
}
