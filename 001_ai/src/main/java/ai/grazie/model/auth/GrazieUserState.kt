package ai.grazie.model.auth

import kotlinx.serialization.Serializable

/**
 * A user's state as the auth endpoints answer it. No file reads a field of it, so it holds none;
 * a decoder that ignores unknown keys reads any answer into it.
 */
@Serializable
class GrazieUserState
