/*
 * Reads and writes one JSON-keyed attribute as a typed value, decoding with the serializer in get
 * and encoding in set, and substitutes a fixed default when nothing is stored.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp

import kotlinx.serialization.KSerializer

public class AttributeCustomProxyWithDefault<T : Any>(
  public val key: Attributes.Key.Json,
  public val default: T,
  public val serializer: KSerializer<T>,
) {

  public fun get(attributes: Attributes): T {
    // The default only comes back when no JSON value is found; it is never written into the
    // attributes, so get alone does not change them.
    return attributes.getJson(key)?.value?.let { raw ->
      JSON.Default.parse(serializer, raw)
    } ?: default
  }

  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: T, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.Value.Json(JSON.Default.string(serializer, value)))
  }
}
