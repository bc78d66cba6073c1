package app.traceroute

/**
 * Run parameters: timeout is the total time in seconds, queriesPerHop the per-hop ping timeout.
 */
data class TracerouteParameters(
    val address: String,
    val ipv6: Boolean,
    val maxTtl: Int,
    val timeout: Int,
    val queriesPerHop: Int,
    val resolveHostNames: Boolean
)
