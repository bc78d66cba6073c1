package app.traceroute

/**
 * Engines report states by value; fromValue maps a value back.
 */
enum class TracerouteState(val value: Int) {
    NOT_LOADED(0),
    IDLE(1),
    TRACEROUTING(2),
    FINISHED(3),
    ERROR(4);

    companion object {
        fun fromValue(value: Int): TracerouteState = entries.first { it.value == value }
    }
}
