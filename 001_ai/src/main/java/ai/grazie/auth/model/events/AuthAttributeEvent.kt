package ai.grazie.auth.model.events

import kotlinx.serialization.Serializable

/** A change to the attributes the authentication service keeps. */
@Serializable
abstract class AuthAttributeEvent
