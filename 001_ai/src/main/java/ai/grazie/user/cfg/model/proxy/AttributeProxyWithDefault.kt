/*
 * Reads and writes one attribute of any key type through Attributes.wrap and unwrap, substituting
 * a fixed default when the key is absent or unwraps to null.
 */
package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeProxyWithDefault<out T>(
  public val key: Attributes.Key,
  public val default: @UnsafeVariance T,
) {

  @Suppress("UNCHECKED_CAST")
  public fun get(attributes: Attributes): T {
    // As the cast is unchecked, a stored value of the wrong type is not replaced by the default;
    // only null is.
    return attributes.get(key)?.let { attr ->
      Attributes.unwrap(key, attr) as T?
    } ?: default
  }

  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: @UnsafeVariance T, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.wrap(value, key))
  }
}
