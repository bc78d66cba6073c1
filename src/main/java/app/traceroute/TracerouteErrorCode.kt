package app.traceroute

/**
 * value is the code written into traceroute reports.
 */
enum class TracerouteErrorCode(val value: Int) {
    PARAMETER_ERROR(1),
    TRACEROUTE_IN_PROGRESS(2),
    NETWORK_UNAVAILABLE(3),
    NETWORK_ISSUE(4),
    TRACEROUTE_CANCELLED(5),
    TRACEROUTE_TIMEOUT(6),
    TRACEROUTE_MAX_HOPS(7)
}
