package ai.grazie.model.cloud

import kotlin.time.Duration

/** An endpoint of a cloud service: its path below the server's URL, and the time a call may take. */
interface API {
    val path: String
    /**
     * This is null unless an endpoint overrides the getter.
     */
    val timeout: Duration? get() = null
}

/** Whose token authenticates a request. */
enum class AuthType {
    User,
    Service,
    Application,
}

/** The version of the authentication headers a client sends. */
enum class AuthVersion {
    V5,
}
