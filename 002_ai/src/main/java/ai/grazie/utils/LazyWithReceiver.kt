package ai.grazie.utils

import kotlin.reflect.KProperty

/** A property delegate whose value is computed once for each receiver. */
interface LazyWithReceiver<This, T> {
    /**
     * The receiver arrives as Any, not This, and the value is kept per receiver.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>): T
}

/** Runs [block] on this object while holding its monitor. */
inline fun <T : Any, R> T.synchronized(block: T.() -> R): R = kotlin.synchronized(this) { block() }
