/*
 * Describes a user attribute's lifecycle as serializable events: creation with its value, update
 * carrying old and new values, and deletion keeping the removed value, each tied to an id and key.
 */
package ai.grazie.auth.model.events

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.UUID
import kotlinx.serialization.Serializable

/**
 * Being sealed, a when over Created, Updated and Deleted needs no else branch.
 */
@Serializable
sealed class UserAttributeEvent : AuthAttributeEvent() {
    @Serializable
    data class Created(
        val id: UUID,
        val key: Attributes.Key,
        val value: Attributes.Value,
    ) : UserAttributeEvent()

    @Serializable
    data class Updated(
        val id: UUID,
        val key: Attributes.Key,
        val old: Attributes.Value,
        val updated: Attributes.Value,
    ) : UserAttributeEvent()

    @Serializable
    data class Deleted(
        val id: UUID,
        val key: Attributes.Key,
        val old: Attributes.Value,
    ) : UserAttributeEvent()
}
