package ai.grazie.auth.model

/** The single sign-on provider a direct sign-in goes through; the auth API only passes it on. */
data class SSO(val name: String)
