/*
 * Builds TraversalFilter predicates for any Path type; each lambda gets the path plus a select
 * helper that reads its name, extension, absolute path string or kind. The string-based filters
 * pass that text to a PathFilter, and the combinators wrap existing filters without running them
 * until show is called.
 */
@file:JvmName("TraversalFilterKt")

package ai.grazie.code.files.model.filter

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile

fun <Path> name(filter: PathFilter): TraversalFilter<Path> = TraversalFilter { path, select -> filter.show(select.name(path)) }
fun <Path> extension(filter: PathFilter): TraversalFilter<Path> = TraversalFilter { path, select -> filter.show(select.extension(path)) }

fun <Path> absolute(filter: PathFilter): TraversalFilter<Path> = TraversalFilter { path, select -> filter.show(select.toAbsolutePathString(path)) }

/**
 * Negates the wrapped result, so not(isFolder()) admits exactly what isFolder rejects.
 */
fun <Path> not(filter: TraversalFilter<Path>): TraversalFilter<Path> = TraversalFilter { path, select -> !filter.show(path, select) }
infix fun <Path> TraversalFilter<Path>.`and`(other: TraversalFilter<Path>): TraversalFilter<Path> {
    val self = this
    // && short-circuits, so other is never asked when self already rejects the path.
    return TraversalFilter { path, select -> self.show(path, select) && other.show(path, select) }
}
infix fun <Path> TraversalFilter<Path>.`or`(other: TraversalFilter<Path>): TraversalFilter<Path> {
    val self = this
    // || short-circuits, so other is asked only when self rejects.
    return TraversalFilter { path, select -> self.show(path, select) || other.show(path, select) }
}

fun <Path> isFolder(): TraversalFilter<Path> = TraversalFilter { path, select -> select.isDirectory(path) }
fun <Path> isFile(): TraversalFilter<Path> = TraversalFilter { path, select -> select.isFile(path) }

// Folders always pass; everything else has to pass the given filter.
fun <Path> recursive(filter: TraversalFilter<Path>): TraversalFilter<Path> = isFolder<Path>() or filter
