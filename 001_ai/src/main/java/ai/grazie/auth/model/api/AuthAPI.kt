/*
 * Declares the auth service's HTTP endpoints as singleton descriptors, each fixing a relative
 * path, an HTTP method and reflected type information for its body types. Endpoints that declare
 * no request body implement UnitTypedApi and supply only a response type; endpoints that declare a
 * request body implement TypedApi and also supply a request type, with matching Request and
 * Response classes nested inside. A client reads these properties to build a call and decode its
 * reply, so each descriptor's path, method and types must stay in step with the server's routes.
 * Nesting mostly mirrors the path segments, as with JetBrainsJWT.ProvideAccess.License under
 * /auth/jetbrains-jwt/provide-access/license.
 */
package ai.grazie.auth.model.api

import ai.grazie.auth.model.SSO
import ai.grazie.license.JBALicense
import ai.grazie.license.LicenseID
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.HttpTimeoutConfig
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.UnitTypedApi
import ai.grazie.utils.mpp.time.Duration
import kotlin.reflect.typeOf
import kotlinx.serialization.Serializable

/**
 * Holds no state of its own; every member is an object, so each descriptor is a single shared
 * instance that is initialized on first access.
 */
object AuthAPI {
    @Suppress("KDocMissingDocumentation")
    object Login : UnitTypedApi<Unit> {
        override val path: String = "/auth/login"
        /**
         * typeOf keeps the full Kotlin type, including generic arguments and nullability, while
         * Unit::class gives the runtime class; with Unit as the declared result, the caller gets
         * no data value back from this GET.
         */
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Get
    }

    object Admin {
        @Suppress("KDocMissingDocumentation")
        object Login : UnitTypedApi<Unit> {
            /**
             * Same shape as the top-level Login but under the /admin prefix; because both objects
             * are named Login, callers tell them apart only by the Admin qualifier.
             */
            override val path: String = "/admin/auth/login"
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
        }
    }

    @Suppress("KDocMissingDocumentation")
    object Google : UnitTypedApi<Unit> {
        override val path: String = "/auth/google"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
    }

    @Suppress("KDocMissingDocumentation")
    object JetBrains : UnitTypedApi<Unit> {
        override val path: String = "/auth/jetbrains"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
    }

    @Suppress("KDocMissingDocumentation")
    object YouTrack {
        /**
         * The type arguments are written as ProvideAccess.Request and ProvideAccess.Response
         * because an object's own nested classes are not in scope unqualified in its supertype
         * list; inside the body the short names Request and Response resolve to the nested
         * classes.
         */
        object ProvideAccess : TypedApi<ProvideAccess.Request, ProvideAccess.Response> {
            override val path: String = "/auth/youtrack/provide-access"
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Request(val licenseName: String, val licenseCode: String)

            @Serializable
            data class Response(val token: String)
        }
    }

    @Suppress("KDocMissingDocumentation", "ObjectPropertyName")
    object IdeServices {
        object ProvideAccess : TypedApi<ProvideAccess.Request, ProvideAccess.Response> {
            override val path: String = "/auth/ides/provide-access"
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post

            /**
             * IdeServices and Datalore use the same one-field request shape, but they are distinct
             * classes posted to different paths, so a value of one is not an instance of the
             * other.
             */
            @Serializable
            data class Request(val license: String)

            @Serializable
            data class Response(val token: String)
        }
    }

    @Suppress("KDocMissingDocumentation")
    object Datalore {
        object ProvideAccess : TypedApi<ProvideAccess.Request, ProvideAccess.Response> {
            override val path: String = "/auth/datalore/provide-access"
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Request(val license: String)

            @Serializable
            data class Response(val token: String)
        }
    }

    @Suppress("KDocMissingDocumentation")
    object LicenseServer {
        object ProvideAccess : TypedApi<ProvideAccess.Request, ProvideAccess.Response> {
            /**
             * The properties are declared in a different order than in the other ProvideAccess
             * endpoints; this has no effect because each one is a constant.
             */
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val path: String = "/auth/ls/provide-access"
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Request(val ticket: String, val sign: String)

            @Serializable
            data class Response(val token: String)
        }
    }

    @Suppress("KDocMissingDocumentation")
    object JetBrainsJWT {
        /**
         * The reply is decoded into Response, so a body without a state field fails to
         * deserialize.
         */
        object UserInfo : UnitTypedApi<UserInfo.Response> {
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val path: String = "/auth/jetbrains-jwt/user-info"
            override val httpMethod: HttpMethod = HttpMethod.Get

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        /**
         * Register uses POST but, as a UnitTypedApi, declares no request type, so the call carries
         * no typed body.
         */
        object Register : UnitTypedApi<Register.Response> {
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val path: String = "/auth/jetbrains-jwt/register"
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        /**
         * DEPRECATION is suppressed because the object's supertype list and properties refer to
         * Invite.Request and Invite.Response through the deprecated Invite name; code outside that
         * uses Invite still gets the warning, and with no ReplaceWith the IDE offers no automatic
         * replacement.
         */
        @Suppress("DEPRECATION", "DeprecatedCallableAddReplaceWith")
        @Deprecated("Invite mechanism is deprecated")
        object Invite : TypedApi<Invite.Request, Invite.Response> {
            override val path: String = "/auth/jetbrains-jwt/invite"
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Request(val inviteCode: String)

            @Serializable
            data class Response(val state: GrazieUserState)
        }

        object License {
            /**
             * This License is JetBrainsJWT.License, which is distinct from AuthAPI.License further
             * down; inside JetBrainsJWT the short name resolves to the nearer one.
             */
            object ObtainGrazieLite : UnitTypedApi<ObtainGrazieLite.Response> {
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val path: String = "/auth/jetbrains-jwt/license/obtain/grazie-lite"
                override val httpMethod: HttpMethod = HttpMethod.Post

                @Serializable
                data class Response(val license: JBALicense?)

                /**
                 * ObtainGrazieLite is the only descriptor in this object that overrides
                 * timeoutConfig, setting it to 30 seconds; every other descriptor keeps the
                 * interface's default, which must exist because an object has to implement any
                 * member that lacks one.
                 */
                override val timeoutConfig: HttpTimeoutConfig = HttpTimeoutConfig.of(Duration.seconds(30))
            }
        }

        object ProvideAccess {
            /**
             * Here License names the endpoint object itself, so Request and Response resolve to
             * License.Request and License.Response, not to anything under JetBrainsJWT.License.
             */
            object License : TypedApi<License.Request, License.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val path: String = "/auth/jetbrains-jwt/provide-access/license"
                override val httpMethod: HttpMethod = HttpMethod.Post

                @Serializable
                data class Request(val licenseId: LicenseID)

                /**
                 * One reply returns both the user state and a token, so both fields are required
                 * when it is decoded.
                 */
                @Serializable
                data class Response(val state: GrazieUserState, val token: String)
            }

            /**
             * Same request and response shapes as License but posted to the /v2 path; the two are
             * separate classes, so a value of one cannot be passed where the other is expected.
             */
            object LicenseV2 : TypedApi<LicenseV2.Request, LicenseV2.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val path: String = "/auth/jetbrains-jwt/provide-access/license/v2"
                override val httpMethod: HttpMethod = HttpMethod.Post

                @Serializable
                data class Request(val licenseId: LicenseID)

                @Serializable
                data class Response(val state: GrazieUserState, val token: String)
            }
        }
    }

    @Suppress("KDocMissingDocumentation")
    object Waiting : UnitTypedApi<Unit> {
        override val path: String = "/auth/waiting"
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Get
    }

    @Suppress("KDocMissingDocumentation")
    object License {
        object Declined : UnitTypedApi<Unit> {
            /**
             * Declared and Failure share the /auth/license prefix, which is separate from the
             * JetBrainsJWT license routes above.
             */
            override val path: String = "/auth/license/declined"
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
        }

        object Failure : UnitTypedApi<Unit> {
            override val path: String = "/auth/license/failure"
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
        }
    }

    @Suppress("KDocMissingDocumentation")
    object ViaDirectSso : TypedApi<ViaDirectSso.Request, Unit> {
        override val path: String = "/auth/via-direct-sso"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)

        /**
         * The path field belongs to Request and is separate from the descriptor's own path
         * property; inside Request the name refers to the field.
         */
        data class Request(val sso: SSO, val path: String)
    }

    @Suppress("KDocMissingDocumentation")
    object Logout : UnitTypedApi<Unit> {
        override val path: String = "/auth/logout"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)

        data class Request(val redirectBackTo: String)
    }

    @Suppress("KDocMissingDocumentation")
    object Toolbox {
        object Success : UnitTypedApi<Unit> {
            /**
             * The object name Success maps to the path segment "code", so when matching server
             * routes the URL, not the name, is what counts.
             */
            override val path: String = "/auth/toolbox/code"
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        }

        object Waitlist : UnitTypedApi<Unit> {
            override val path: String = "/auth/toolbox/wait-list"
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        }
    }

    @Suppress("KDocMissingDocumentation")
    object Extension {
        object Uninstall : UnitTypedApi<Unit> {
            override val path: String = "/auth/extension-uninstall"
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        }

        /**
         * Login groups four GET pages under /auth/browser-extension/login, while its sibling
         * Uninstall uses /auth/extension-uninstall, so here the nesting does not match the path
         * prefix.
         */
        object Login {
            object Auth : UnitTypedApi<Unit> {
                override val path: String = "/auth/browser-extension/login/auth"
                override val httpMethod: HttpMethod = HttpMethod.Get
                override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            }

            object Token : UnitTypedApi<Unit> {
                override val path: String = "/auth/browser-extension/login/token"
                override val httpMethod: HttpMethod = HttpMethod.Get
                override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            }

            object Success : UnitTypedApi<Unit> {
                override val path: String = "/auth/browser-extension/login/success"
                override val httpMethod: HttpMethod = HttpMethod.Get
                override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            }

            object Error : UnitTypedApi<Unit> {
                override val path: String = "/auth/browser-extension/login/error"
                override val httpMethod: HttpMethod = HttpMethod.Get
                override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
            }
        }
    }

    @Suppress("KDocMissingDocumentation")
    object GeoBlock : UnitTypedApi<Unit> {
        override val path: String = "/auth/geo-block"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
    }

    @Suppress("KDocMissingDocumentation")
    object EapEnded : UnitTypedApi<Unit> {
        /**
         * The getter returns the same literal on each read instead of storing it in a backing
         * field, so callers see no difference; note that the segment is eap-finished while the
         * object is named EapEnded.
         */
        override val path: String
            get() = "/auth/eap-finished"
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
    }
}
