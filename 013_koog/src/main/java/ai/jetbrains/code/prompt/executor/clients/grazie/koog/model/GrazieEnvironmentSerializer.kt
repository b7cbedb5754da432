/*
 * Serializes GrazieEnvironment as its URL string and maps a decoded URL back to an environment.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.model

import ai.grazie.utils.StringValueClassSerializer

internal object GrazieEnvironmentSerializer : StringValueClassSerializer<GrazieEnvironment>(
    serialName = "GrazieEnvironment",
    ctor = { url ->
        when (url) {
            // Staging and Production URLs decode to their existing objects, and any other URL
            // becomes Custom(url) rather than an error.
            GrazieEnvironment.Staging.url -> GrazieEnvironment.Staging
            GrazieEnvironment.Production.url -> GrazieEnvironment.Production
            else -> GrazieEnvironment.Custom(url)
        }
    },
    value = GrazieEnvironment::url
)
