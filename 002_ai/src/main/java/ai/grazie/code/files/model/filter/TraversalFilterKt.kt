/*
 * Builds traversal filters by applying PathFilters to a path's name, extension or absolute path
 * string, and by combining filters with not, and, or. Each factory returns a new anonymous object
 * that asks the file system view given at call time and keeps no state besides the filters it
 * wraps. The type checks and recursive are built from these same pieces.
 */
@file:JvmName("TraversalFilterKt")

package ai.grazie.code.files.model.filter

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile

fun <Path> name(filter: PathFilter): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return filter.show(fs.name(path))
    }
}

fun <Path> extension(filter: PathFilter): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return filter.show(fs.extension(path))
    }
}

fun <Path> absolute(filter: PathFilter): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return filter.show(fs.toAbsolutePathString(path))
    }
}

/**
 * Only show is inverted here, and the inherited hide negates it again, so this filter's hide
 * equals the wrapped filter's show.
 */
fun <Path> not(filter: TraversalFilter<Path>): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return !filter.show(path, fs)
    }
}

/**
 * This short-circuits: when the left filter hides a path, other is never asked, so put the cheaper
 * filter first.
 */
infix fun <Path> TraversalFilter<Path>.and(other: TraversalFilter<Path>): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return this@and.show(path, fs) && other.show(path, fs)
    }
}

/**
 * This short-circuits the other way: a path that the left filter shows is never passed to other.
 */
infix fun <Path> TraversalFilter<Path>.or(other: TraversalFilter<Path>): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return this@or.show(path, fs) || other.show(path, fs)
    }
}

fun <Path> isFolder(): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return fs.isDirectory(path)
    }
}

fun <Path> isFile(): TraversalFilter<Path> = object : TraversalFilter<Path> {
    override suspend fun show(path: Path, fs: FileSystemProvider.Select<Path>): Boolean {
        return fs.isFile(path)
    }
}

// Folders always pass so that traversal can descend into them.
fun <Path> recursive(filter: TraversalFilter<Path>): TraversalFilter<Path> = isFolder<Path>() or filter
