package ai.grazie.utils.mpp.time

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

object Time {
    /**
     * This is wall-clock time, which can move backwards when the system clock is set.
     */
    fun epochMillis(): Long = System.currentTimeMillis()
    fun now(): Timestamp = Timestamp(epochMillis())
}

/** A moment as milliseconds since the epoch. */
@Serializable
@JvmInline
value class Timestamp(val epochMillis: Long) : Comparable<Timestamp> {
    override fun compareTo(other: Timestamp): Int = epochMillis.compareTo(other.epochMillis)
    operator fun plus(duration: Duration): Timestamp = Timestamp(epochMillis + duration.millis)
    /**
     * The result is negative when other is later.
     */
    operator fun minus(other: Timestamp): Duration = Duration(epochMillis - other.epochMillis)
}

/** A span of time in milliseconds. */
@Serializable
@JvmInline
value class Duration(val millis: Long) : Comparable<Duration> {
    /**
     * Long overflow wraps around silently.
     */
    operator fun times(factor: Int): Duration = Duration(millis * factor)
    override fun compareTo(other: Duration): Int = millis.compareTo(other.millis)

    companion object {
        fun ofMillis(millis: Long) = Duration(millis)
        // Example: ofSeconds(90) gives 90000 ms.
        fun ofSeconds(seconds: Long) = Duration(seconds * 1000)
        fun ofMinutes(minutes: Long) = Duration(minutes * 60_000)
        fun seconds(seconds: Int) = ofSeconds(seconds.toLong())
    }
}
