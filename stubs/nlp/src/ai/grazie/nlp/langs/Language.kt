// Stand-in for the NLP library's natural language (not served by any registry): a language by its
// ISO code, which is all the callers here need to hand it on.
package ai.grazie.nlp.langs

import kotlinx.serialization.Serializable

@Serializable
data class Language(val iso: String)
