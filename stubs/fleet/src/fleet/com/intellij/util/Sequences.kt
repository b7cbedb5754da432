// Stand-in for the parser API's utilities (fleet.*).
package fleet.com.intellij.util

/** The elements while [predicate] holds, and the first one for which it does not. */
fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> = sequence {
    for (element in this@takeWhileInclusive) {
        yield(element)
        if (!predicate(element)) break
    }
}
