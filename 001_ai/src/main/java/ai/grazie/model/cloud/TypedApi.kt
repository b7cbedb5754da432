package ai.grazie.model.cloud

import ai.grazie.utils.mpp.time.Duration
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** The HTTP methods the typed endpoints use. */
enum class HttpMethod { Get, Post, Put, Patch, Delete, Head }

/** A type with its generic arguments ([type]) and its class. */
data class TypeInfo<T : Any>(val type: KType, val kClass: KClass<T>)

/** How long a request may take; null leaves the client's default. */
data class HttpTimeoutConfig(val requestTimeout: Duration? = null) {
    companion object {
        fun of(requestTimeout: Duration): HttpTimeoutConfig = HttpTimeoutConfig(requestTimeout)
        /**
         * The request timeout is null, so the client's own default applies.
         */
        val Default: HttpTimeoutConfig = HttpTimeoutConfig()
    }
}

/** An endpoint answering with a [Response], taking no request body. */
interface UnitTypedApi<Response : Any> {
    val path: String
    val responseType: TypeInfo<Response>
    val httpMethod: HttpMethod
    /**
     * Every endpoint gets the Default config unless it overrides this getter.
     */
    val timeoutConfig: HttpTimeoutConfig get() = HttpTimeoutConfig.Default
}

/** An endpoint taking a [Request] body and answering with a [Response]. */
interface TypedApi<Request : Any, Response : Any> : UnitTypedApi<Response> {
    /**
     * Only endpoints with a body declare a request type; body-less ones implement UnitTypedApi
     * alone.
     */
    val requestType: TypeInfo<Request>
}

/** HTTP headers: each name with its values. */
data class HeaderCollection(val values: Map<String, List<String>> = emptyMap()) {
    companion object {
        fun empty(): HeaderCollection = HeaderCollection()
    }
}
