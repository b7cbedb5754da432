// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had:
// the metadata storage, the anonymizer, the log writer, the server configuration and the JSON format.
package com.jetbrains.fus.reporting.client

import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptor
import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptors

/** The current metadata; [parseBuild] reads the build numbers metadata may name. */
class CompositeMetadataStorage<Build>(descriptors: EventGroupRemoteDescriptors, val parseBuild: (String) -> Build) {
    @Volatile
    var descriptors: EventGroupRemoteDescriptors = descriptors
        private set

    fun update(descriptors: EventGroupRemoteDescriptors) {
        this.descriptors = descriptors
    }

    fun group(id: String): EventGroupRemoteDescriptor? = descriptors.groups.firstOrNull { it.id == id }
}
