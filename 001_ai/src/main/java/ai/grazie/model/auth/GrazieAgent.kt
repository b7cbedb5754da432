package ai.grazie.model.auth

import kotlinx.serialization.Serializable

/** The program that makes requests, sent along with them. */
@Serializable
data class GrazieAgent(val name: String, val version: String)
