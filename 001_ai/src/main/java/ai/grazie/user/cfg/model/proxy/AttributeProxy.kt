/*
 * Reads and writes one attribute of any key type through Attributes.wrap and unwrap, returning
 * null when the key is absent.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeProxy<out T>(public val key: Attributes.Key) {

  @Suppress("UNCHECKED_CAST")
  public fun get(attributes: Attributes): T? {
    // The cast to T is unchecked and erased at run time, so a wrong T fails only where the caller
    // uses the value.
    return attributes.get(key)?.let { attr ->
      Attributes.unwrap(key, attr) as T?
    }
  }

  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: @UnsafeVariance T, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.wrap(value, key))
  }
}
