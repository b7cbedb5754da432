package ai.grazie.model.auth.v5

import ai.grazie.model.auth.GrazieAgent

/** What authenticates requests: the user's [token] and the calling [agent]. */
data class AuthData(val token: String, val agent: GrazieAgent? = null)
