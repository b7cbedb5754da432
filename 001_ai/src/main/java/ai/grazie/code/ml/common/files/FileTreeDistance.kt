package ai.grazie.code.ml.common.files

/**
 * The number of directory steps between two files' directories through their deepest common
 * directory; [cache] keeps computed pairs.
 */
class FileTreeDistance(private val cache: MutableMap<Pair<String, String>, Int>) {
    fun extract(first: String, second: String): Int = synchronized(cache) {
        cache.getOrPut(first to second) {
            val a = directories(first)
            val b = directories(second)
            val common = a.zip(b).takeWhile { (x, y) -> x == y }.size
            // "a/b/x.kt" and "a/c/d/y.kt" have directories [a, b] and [a, c, d], which share 1,
            // giving 1 + 2 = 3.
            a.size - common + b.size - common
        }
    }

    private fun directories(path: String): List<String> = path.split('/', '\\').filter { it.isNotEmpty() }.dropLast(1)
}
