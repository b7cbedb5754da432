package ai.grazie.utils.mpp

import org.slf4j.Logger
import kotlin.reflect.KClass

/**
 * A logger whose messages are computed only when their level is on.
 */
class MPPLogger(private val logger: Logger) {
    /**
     * The message lambda runs only when its level is enabled, so costly strings are never built
     * for disabled levels.
     */
    fun debug(message: () -> String) { if (logger.isDebugEnabled) logger.debug(message()) }
    fun info(message: () -> String) { if (logger.isInfoEnabled) logger.info(message()) }
    fun warning(message: () -> String) { if (logger.isWarnEnabled) logger.warn(message()) }
    fun warning(e: Throwable, message: () -> String) { if (logger.isWarnEnabled) logger.warn(message(), e) }
    fun warn(message: () -> String) = warning(message)
    fun error(message: () -> String) { if (logger.isErrorEnabled) logger.error(message()) }
    fun error(e: Throwable, message: () -> String) { if (logger.isErrorEnabled) logger.error(message(), e) }
    /**
     * The String overloads receive an already built message and only skip the logging call.
     */
    fun debug(message: String) = debug { message }
    fun info(message: String) = info { message }
    fun warning(message: String) = warning { message }
    fun error(message: String) = error { message }
}

object LoggerFactory {
    fun create(name: String): MPPLogger = MPPLogger(org.slf4j.LoggerFactory.getLogger(name))
    /**
     * Reified, so the logger is named after T without passing a class.
     */
    inline fun <reified T : Any> create(): MPPLogger = create(T::class)
}

/**
 * qualifiedName is null for local and anonymous classes, so their JVM name is used instead.
 */
fun LoggerFactory.create(kClass: KClass<*>): MPPLogger = create(kClass.qualifiedName ?: kClass.java.name)
