package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeIntProxyWithDefault(
  public val key: Attributes.Key.Double,
  public val default: Int,
) {

  public fun get(attributes: Attributes): Int {
    // A stored 2.9 truncates to 2; the default is used only when getDouble returns null or has no
    // value.
    return attributes.getDouble(key)?.value?.toInt() ?: default
  }

  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: Int, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.Value.Double(value.toDouble()))
  }
}
