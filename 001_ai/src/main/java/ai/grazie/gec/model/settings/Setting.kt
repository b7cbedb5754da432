package ai.grazie.gec.model.settings

import kotlinx.serialization.Serializable

/** A checker setting; only its [Value] is named, as the value a fix suggests. */
interface Setting {
    /** No file reads its fields, so it holds none. */
    @Serializable
    class Value
}

/** The settings of one language. No file reads its fields, so it holds none. */
@Serializable
class LanguageSettings

/** A style profile. No file reads its fields, so it holds none. */
@Serializable
class StyleProfile
