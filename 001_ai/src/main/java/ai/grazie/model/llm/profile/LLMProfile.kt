package ai.grazie.model.llm.profile

/** A model profile as the parameter checks read it: its id and the limits its metadata gives. */
class LLMProfile(val id: LLMProfileID, val metadata: Metadata? = null) {
    /**
     * maxOutputTokens is null where the metadata gives no limit.
     */
    class Metadata(val maxOutputTokens: Long? = null)
}
