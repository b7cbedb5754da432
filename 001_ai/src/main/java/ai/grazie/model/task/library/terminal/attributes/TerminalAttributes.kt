/*
 * Attribute descriptors for a terminal's device, its metadata and its command history, each sent
 * as the JSON its type's serializer writes; none passes optional, so each is a required attribute.
 */
package ai.grazie.model.task.library.terminal.attributes

import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.utils.attributes.AttributeDescriptor

public class DeviceMetadataAttr(name: String) : AttributeDescriptor.Serialized<DeviceMetadata>(name, DeviceMetadata.serializer())

public class TerminalMetadataAttr(name: String) : AttributeDescriptor.Serialized<TerminalMetadata>(name, TerminalMetadata.serializer())

/**
 * The whole history, every entry with its command, output, error and exit code, goes as one JSON
 * value.
 */
public class TerminalHistoryAttr(name: String) : AttributeDescriptor.Serialized<TerminalHistory>(name, TerminalHistory.serializer())
