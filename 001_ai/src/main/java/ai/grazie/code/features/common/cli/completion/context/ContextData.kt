/*
 * Turns a SplitAndContext into a JSON string for the completion command line. Paths become
 * relative to a root with forward slashes. The split's prefix, middle and suffix are copied as
 * they are, and code-engine metadata is added. Context items can be cut off by their total content
 * length. Each item is labelled with a short text naming the picker that collected it.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.toJsonStringBasic
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.MetricKey
import ai.grazie.code.files.model.Language

import java.nio.file.Path

import kotlin.io.path.invariantSeparatorsPathString

/**
 * A negative contentLengthLimit keeps every context item. Any other value caps the sum of their
 * content lengths.
 */
fun SplitAndContext.toJsonString(root: Path, language: Language, contentLengthLimit: Int): String =
    toJsonObject(root, language, contentLengthLimit).toJsonStringBasic()

private fun SplitAndContext.toJsonObject(root: Path, language: Language, contentLengthLimit: Int) =
    SplitAndContextJson(
        path = root.relativize(split.path).invariantSeparatorsPathString,
        prefix = split.parts.prefix,
        middle = split.parts.middle,
        suffix = split.parts.suffix,
        contextItems = contextItems.toJsonObjects(root, language, contentLengthLimit),
        codeEngine = CodeEngineSplitAndContextPayloadJson(
            type = split.type,
            language = language.name,
            codeEngineVersion = CODE_ENGINE_VERSION,
            collectingContextDurationMs = collectingContextDuration.inWholeMilliseconds,
            failed = this.failed,
        ),
    )

private fun List<CollectedContext<Path>>.toJsonObjects(root: Path, language: Language, contentLengthLimit: Int) =
    if (contentLengthLimit < 0)
        map { it.toJsonObject(root, language) }
    else {
        // The running total counts the current item, so output stops at the first item that would
        // pass the limit. Later, shorter items are dropped too. With limit 100 and lengths 60, 30
        // and 20, the totals are 60, 90 and 110, so two items are kept. The sequence converts
        // items lazily, so items past the cut are never converted.
        var currentContentLength = 0
        asSequence()
            .map { it.toJsonObject(root, language) }
            .takeWhile { currentContentLength += it.content.length; currentContentLength <= contentLengthLimit }
            .toList()
    }

private fun CollectedContext<Path>.toJsonObject(root: Path, language: Language) =
    ContextItemJson(
        file = root.relativize(path).invariantSeparatorsPathString,
        content = content,
        language = language.name,
        contextType = origin + type.name,
        collectedBy = describePicker(get(PickerKey))
    )

private fun describePicker(picker: ContextPicker<*>?): String? {
    return when (picker) {
        is ByContextTypePicker -> buildString {
            // Without a comparator the label is "All" or "First N"; with one it is "Descending" or
            // "Top-N". For example, a comparator with limit 5 gives "Top-5 " and then the type
            // name.
            when {
                picker.comparator == null -> when {
                    picker.limit == null -> append("All ")
                    else -> append("First ${picker.limit} ")
                }
                picker.limit == null -> append("Descending ")
                else -> append("Top-${picker.limit} ")
            }
            append(picker.type.name)
        }
        is MetricFilteringSortingPicker<*, *> -> buildString {
            // For example, postSortLimit 3, preSortLimit 10 and threshold 0.5 give "Top-3 among
            // first 10 passed 0.5 by ", followed by the metric name.
            when {
                picker.postSortLimit == null -> append("Descending ")
                else -> append("Top-${picker.postSortLimit} ")
            }
            if (picker.preSortLimit != null)
                append("among first ${picker.preSortLimit} ")
            if (picker.threshold != null)
                append("passed ${picker.threshold} ")
            append("by ${describeMetricKey(picker.metricKey)}")
        }
        // This branch compares by equality with the allContextPicker instance and is reached only
        // after both type checks fail. Any other picker throws IllegalStateException.
        allContextPicker<Any?>() -> "All"
        null -> null
        else -> error("Unexpected picker: $picker")
    }
}

private fun describeMetricKey(metricKey: MetricKey<*>) =
    metricKey::class.simpleName?.removeSuffix("Key") ?: "UnknownMetric"
