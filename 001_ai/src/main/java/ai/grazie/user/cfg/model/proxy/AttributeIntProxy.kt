package ai.grazie.user.cfg.model.proxy

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.time.Timestamp

public class AttributeIntProxy(public val key: Attributes.Key.Double) {

  public fun get(attributes: Attributes): Int? {
    // toInt truncates toward zero, so a stored 2.9 reads as 2 and -2.9 as -2.
    return attributes.getDouble(key)?.value?.toInt()
  }

  public fun time(attributes: Attributes): Timestamp? = attributes.get(key)?.modified

  public fun set(value: Int, attributes: Attributes): Attributes {
    return attributes.put(key, Attributes.Value.Double(value.toDouble()))
  }
}
