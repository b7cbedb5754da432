/*
 * Reads and writes one JSON-keyed attribute as a typed value, decoding with the given serializer
 * in get and encoding with it in set; set hands back whatever put returns.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.time.Timestamp

import kotlinx.serialization.KSerializer

public class AttributeCustomProxy<T : Any>(public val key: Attributes.Key.Json, public val serializer: KSerializer<T>) {

  public fun get(attributes: Attributes): T? {
    // Null when getJson finds nothing for the key or the stored value is null; otherwise the raw
    // string is decoded.
    return attributes.getJson(key)?.value?.let { raw ->
      JSON.Default.parse(serializer, raw)
    }
  }

  /**
   * The modification time of the stored entry, or null when the key is absent.
   */
  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: T, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.Value.Json(JSON.Default.string(serializer, value)))
  }
}
