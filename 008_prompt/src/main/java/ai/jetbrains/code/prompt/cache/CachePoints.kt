package ai.jetbrains.code.prompt.cache

// The executors name the prompt's caching types here; they stand in the llmcache package.
typealias CachePoints = ai.jetbrains.code.prompt.llmcache.CachePoints
typealias PromptCachingStrategy = ai.jetbrains.code.prompt.llmcache.PromptCachingStrategy
