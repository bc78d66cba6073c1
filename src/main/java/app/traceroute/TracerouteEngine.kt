package app.traceroute

import kotlinx.coroutines.CoroutineScope

/**
 * One traceroute implementation driven by TracerouteController.
 */
interface TracerouteEngine {

    /**
     * Loads the engine; returnDelegate runs once it is ready.
     */
    suspend fun start(scope: CoroutineScope, returnDelegate: () -> Unit)

    fun stop(returnDelegate: () -> Unit)

    /**
     * stateCallback receives TracerouteState values.
     */
    fun run(
        parameters: EngineParameters,
        stateCallback: (Int) -> Unit,
        errorCallback: EngineErrorCallback,
        stepsCallback: EngineResultCallback
    )

    /**
     * timeout is the total time in seconds; probeCount and resolveNames are handed to each ping.
     */
    data class EngineParameters(
        val host: String,
        val ipv6: Boolean,
        val maxHops: Int,
        val timeout: Int,
        val probeCount: Int,
        val resolveNames: Boolean
    )

    interface EngineErrorCallback {
        fun onError(code: TracerouteErrorCode, details: String)
    }

    interface EngineResultCallback {
        fun onResult(hop: Int, rtt: Double, hostIP: String, hostName: String?, hostDetails: String?)
    }
}
