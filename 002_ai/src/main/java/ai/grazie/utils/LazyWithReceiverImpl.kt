/*
 * Computes one lazy value per receiver and caches it in a WeakHashMap, so an entry can be dropped
 * once its receiver is garbage collected.
 */
package ai.grazie.utils

import java.util.WeakHashMap
import kotlin.reflect.KProperty

internal class LazyWithReceiverImpl<This, T>(val initializer: (This) -> T) : LazyWithReceiver<This, T> {
  private val values = WeakHashMap<This, T>()

  @Suppress("UNCHECKED_CAST")
  override operator fun getValue(thisRef: Any, property: KProperty<*>): T {
    thisRef as This
    return values.synchronized {
      getOrPut(thisRef) { initializer(thisRef) }
    }
  }
}
